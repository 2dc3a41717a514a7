/*
 * Immutable holder of five optional campaign strings, made through the nested Builder. Each setter
 * stores one value and returns the builder for chaining, and build copies all five into a new
 * object. Fields never set stay null.
 */
package io.privonor.sdk;

/**
 * Campaign and subpublisher parameters of a call.
 */
public class PrivonorParams {
    public final String uaNetwork;
    public final String uaChannel;
    public final String uaSubPublisherCleartext;
    public final String uaSubPublisherEncrypted;
    public final String placement;

    /**
     * Package-private, so code outside the package can only create instances through
     * Builder.build.
     */
    PrivonorParams(Builder builder) {
        this.uaNetwork = builder.uaNetwork;
        this.uaChannel = builder.uaChannel;
        this.uaSubPublisherCleartext = builder.uaSubPublisherCleartext;
        this.uaSubPublisherEncrypted = builder.uaSubPublisherEncrypted;
        this.placement = builder.placement;
    }

    public static class Builder {
        private String uaNetwork;
        private String uaChannel;
        private String uaSubPublisherCleartext;
        private String uaSubPublisherEncrypted;
        private String placement;

        public Builder setUaNetwork(String uaNetwork) {
            this.uaNetwork = uaNetwork;
            return this;
        }

        public Builder setUaChannel(String uaChannel) {
            this.uaChannel = uaChannel;
            return this;
        }

        public Builder setUaSubPublisherCleartext(String uaSubPublisherCleartext) {
            this.uaSubPublisherCleartext = uaSubPublisherCleartext;
            return this;
        }

        public Builder setUaSubPublisherEncrypted(String uaSubPublisherEncrypted) {
            this.uaSubPublisherEncrypted = uaSubPublisherEncrypted;
            return this;
        }

        public Builder setPlacement(String placement) {
            this.placement = placement;
            return this;
        }

        /**
         * Each call makes a new object from the builder's current values, so changing the builder
         * afterwards does not alter objects already built.
         */
        public PrivonorParams build() {
            return new PrivonorParams(this);
        }
    }
}
