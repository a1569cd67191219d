package com.fenvaro.lib.photos.editor.shape;

/**
 * A link from a line to another line by id, either Parent or Neighbor.
 */
public final class Relation {

    public final static int Parent = 1;
    public final static int Neighbor = 2;
    /**
     * Id of the related line
     */
    private final int id;
    /**
     * Value chosen from {@link #Parent} and {@link #Neighbor}
     */
    private final int type;

    private Relation(final int type, final int id) {
        this.type = type;
        this.id = id;
    }

    public static Relation create(final int type, final int id) {
        return new Relation(type, id);
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }
}
