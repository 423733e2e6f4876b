package domains;

import java.util.List;

/** Builds the DomainHandler of the ad SDK's HTTP client. */
public class DomainHandlers {
    public static class Builder {
        private boolean debug;
        private List<String> domains;

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setDomains(List<String> domains) {
            this.domains = domains;
            return this;
        }

        public DomainHandler build() {
            return new DomainHandler(debug, domains);
        }
    }
}
