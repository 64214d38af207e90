/*
 * Describes one public transport station: a long identifier, name, type and vehicle type strings,
 * an Lv95 position and a float elevation. It is a mutable value with public fields plus getters
 * and setters, and it is handed to PublicTransportOverlayCallbacks.didClick.
 */
package ch.admin.swisstopo.shared.map;

import java.io.Serializable;

/**
 * Java serialization of an instance with a non-null position succeeds only if Lv95Coordinate is
 * serializable, because position is a non-transient field.
 */
public final class PublicTransportStation implements Serializable {
    public long identifier;
    public String name;
    /**
     * type and vehicleType are free strings; no set of allowed values is enforced here.
     */
    public String type;
    public String vehicleType;
    public Lv95Coordinate position;
    /**
     * Stored as a float, so it has float precision rather than the double used for GPS positions
     * in GpsOverlayHandler.
     */
    public float elevation;

    public PublicTransportStation(
            long identifier,
            String name,
            String type,
            String vehicleType,
            Lv95Coordinate position,
            float elevation) {
        this.identifier = identifier;
        this.name = name;
        this.type = type;
        this.vehicleType = vehicleType;
        this.position = position;
        this.elevation = elevation;
    }

    public long getIdentifier() {
        return identifier;
    }

    public void setIdentifier(long identifier) {
        this.identifier = identifier;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    public Lv95Coordinate getPosition() {
        return position;
    }

    public void setPosition(Lv95Coordinate position) {
        this.position = position;
    }

    public float getElevation() {
        return elevation;
    }

    public void setElevation(float elevation) {
        this.elevation = elevation;
    }

    /**
     * Prints the strings unquoted, so a null name shows as null, and the position appears through
     * Lv95Coordinate.toString.
     */
    @Override
    public String toString() {
        return "PublicTransportStation{"
                + "identifier=" + identifier
                + ",name=" + name
                + ",type=" + type
                + ",vehicleType=" + vehicleType
                + ",position=" + position
                + ",elevation=" + elevation
                + "}";
    }
}
