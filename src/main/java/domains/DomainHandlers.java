/*
 * Gathers debug mode, host list and logged parameter names in a chainable Builder, then creates
 * the interceptor in build().
 */
package domains;

import java.util.List;

/** Builds the DomainHandler of the ad SDK's HTTP client. */
public class DomainHandlers {
    public static class Builder {
        private boolean debug;
        private List<String> domains;
        private String[] logParams;

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setDomains(List<String> domains) {
            this.domains = domains;
            return this;
        }

        /** The query parameters that the debug log shows of each request (the whole URL when none are set). */
        public Builder setLogParams(String[] logParams) {
            this.logParams = logParams;
            return this;
        }

        /**
         * Unset options stay at their defaults: debug false and no domains, which means no
         * logging. The array is passed on as given, not copied.
         */
        public DomainHandler build() {
            DomainHandler handler = new DomainHandler(debug, domains);
            handler.logParams = logParams;
            return handler;
        }
    }
}
