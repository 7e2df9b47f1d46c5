/*
 * Read-only fields with value equality over img, name and data, so two items from separate
 * responses with the same three strings count as equal.
 */
package com.zenvolio.app.bean;

/**
 * A recommendation (marquee) or a filter item (drawer); data is a JSON string.
 */
public class MapRecomd {
    private String img;
    private String name;
    private String data;

    public String getImg() {
        return img;
    }

    public String getName() {
        return name;
    }

    public String getData() {
        return data;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MapRecomd)) {
            return false;
        }
        MapRecomd other = (MapRecomd) o;
        return equal(img, other.img) && equal(name, other.name) && equal(data, other.data);
    }

    /**
     * Two nulls count as equal; a null and a non-null never do.
     */
    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal items always hash alike; a
        // null field adds 0.
        return java.util.Arrays.hashCode(new Object[]{img, name, data});
    }

    @Override
    public String toString() {
        return "MapRecomd{name=" + name + ", img=" + img + ", data=" + data + "}";
    }
}
