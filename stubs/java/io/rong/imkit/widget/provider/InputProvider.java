/* Stand-in for the RongCloud IM SDK (an IM service no registry serves): called members only. */
package io.rong.imkit.widget.provider;

import io.rong.imkit.RongContext;

public abstract class InputProvider {
    public abstract static class ExtendProvider {
        private final RongContext context;

        public ExtendProvider(RongContext context) {
            this.context = context;
        }

        public RongContext getContext() {
            return context;
        }
    }
}
