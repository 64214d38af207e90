/*
 * Holds one leg label, made of a numeric id, its text and the coordinate where it sits, as a
 * mutable value with public fields plus getters and setters.
 */
package ch.admin.swisstopo.shared.map;

import java.io.Serializable;

/**
 * Java serialization of an instance with a non-null coordinate succeeds only if Lv95Coordinate is
 * serializable, because coordinate is a non-transient field.
 */
public final class LWLegLabel implements Serializable {
    public long id;
    public String labelText;
    public Lv95Coordinate coordinate;

    public LWLegLabel(
            long id,
            String labelText,
            Lv95Coordinate coordinate) {
        this.id = id;
        this.labelText = labelText;
        this.coordinate = coordinate;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getLabelText() {
        return labelText;
    }

    public void setLabelText(String labelText) {
        this.labelText = labelText;
    }

    public Lv95Coordinate getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(Lv95Coordinate coordinate) {
        this.coordinate = coordinate;
    }

    /**
     * Prints the text unquoted and relies on Lv95Coordinate.toString for the coordinate.
     */
    @Override
    public String toString() {
        return "LWLegLabel{"
                + "id=" + id
                + ",labelText=" + labelText
                + ",coordinate=" + coordinate
                + "}";
    }
}
