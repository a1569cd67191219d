/*
 * Poster image box whose serialize wraps the inherited id, position, rotation and size in a JSON
 * object of its own, because PosterShape writes only the name-value pairs.
 */
package com.fenvaro.lib.photos.editor.poster;

import android.util.JsonWriter;

import java.io.IOException;

public class PosterImage extends PosterShape {

    public PosterImage(){
        super();
    }
    public PosterImage(int id, float x, float y, float rotate, float width, float height) {
        super(id, x, y, rotate, width, height);
    }

    @Override
    public void serialize(JsonWriter writer) throws IOException {
        writer.beginObject();
        super.serialize(writer);
        writer.endObject();
    }
}
