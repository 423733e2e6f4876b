package domains;

import java.util.List;

/**
 * Builds the {@link DomainHandler} of an HTTP client.
 */
public final class DomainHandlers {
    private DomainHandlers() {
    }

    public static class Builder {
        private List<String> domains;
        private String[] logParams;
        private boolean debug;

        /** The server domains, in the order they are tried. */
        public Builder setDomains(List<String> domains) {
            this.domains = domains;
            return this;
        }

        /** The query parameters logged, in debug mode, when a request moves to another domain. */
        public Builder setLogParams(String[] names) {
            this.logParams = names;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public DomainHandler build() {
            return new DomainHandler(domains, logParams, debug);
        }
    }
}
