package TR.obvara;

import java.util.HashMap;
import java.util.Map;

/**
 * Player Event class.
 */
public class PlayerEvent extends Event
{
    /**
     * The player supplier identifier.
     */
    public String playerSupplierIdentifier;
    /**
     * The device identifier.
     */
    public String deviceIdentifier;
    /**
     * The device log level.
     */
    public int deviceLogLevel;
    /**
     * The message log level.
     */
    public int messageLogLevel;

    /**
     * Constructor to initialize class fields and resolve the type.
     *
     * @param name the event name.
     * @param providerId the player supplier identifier.
     * @param deviceId the device identifier.
     * @param appLogLevel the device log level.
     * @param providerLogLevel the message log level.
     */
    public PlayerEvent(String name, String providerId, String deviceId, int appLogLevel,
        int providerLogLevel)
    {
        super(name);
        this.playerSupplierIdentifier = providerId;
        this.deviceIdentifier = deviceId;
        this.deviceLogLevel = appLogLevel;
        this.messageLogLevel = providerLogLevel;
    }

    @Override
    public Map<String, Object> toMap()
    {
        Map<String, Object> map = new HashMap<>();
        map = fillMap(map);
        map.put("player_supplier_identifier", playerSupplierIdentifier);
        map.put("device_identifier", deviceIdentifier);
        map.put("device_log_level", deviceLogLevel);
        map.put("message_log_level", messageLogLevel);

        return map;
    }
}
