package com.talvato.android.quinoa.lib.components;

/**
 * Gives the builder of each sensor component type.
 */
public class BuilderFactory {
    public IBuildSensorEventComponents createBuilder(SensorComponentTypes type) {
        throw new UnableToBuildEventProducerException("No builder for " + type);
    }
}
