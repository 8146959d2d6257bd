package com.evmevex.straja.domain.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** World setup placed by the admins: desk locations, patrol checkpoints, posts, poster spots and risk zones. */
public class SetupData {
    /** The administrative locations the setup checklist asks for, in order. */
    public static final List<String> LOCATION_KEYS = List.of("reception", "secretariat", "jail");

    public Map<String, StoragePoint> locations = new LinkedHashMap<>();
    public List<Checkpoint> checkpoints = new ArrayList<>();
    /** The maps below may be null in an older file; callers replace a null with a new map. */
    public Map<String, BribePost> bribePosts = new LinkedHashMap<>();
    public Map<String, JobPost> jobPosts = new LinkedHashMap<>();
    public Map<String, PosterSpot> posterSpots = new LinkedHashMap<>();
    public Map<String, RiskZone> riskZones = new LinkedHashMap<>();

    /** The location stored under the key, or null when it is not set. */
    public StoragePoint location(String key) {
        return key == null || locations == null ? null : locations.get(key);
    }

    /** Whether the point is in the dimension and within {@code radius} blocks of the centre. */
    static boolean within(String dim, double x, double y, double z,
                          String cDim, double cx, double cy, double cz, double radius) {
        if (dim == null || !dim.equals(cDim)) return false;
        double dx = x - cx, dy = y - cy, dz = z - cz;
        return dx * dx + dy * dy + dz * dz <= radius * radius;
    }

    /** A patrol checkpoint; placed once it has a dimension. */
    public static class Checkpoint {
        public String id = "";
        public String dimension = "";

        public boolean isPlaced() {
            return dimension != null && !dimension.isBlank();
        }
    }

    /** A spot where a prisoner can pay to have the cell door opened. */
    public static class BribePost {
        public String id = "";
        public String name = "";
        public String dimension = "";
        public double x, y, z, radius;
        /** 0 or less means the policy price. */
        public int price;

        public boolean contains(String dim, double x, double y, double z) {
            return within(dim, x, y, z, dimension, this.x, this.y, this.z, radius);
        }
    }

    /** A work site where a prisoner delivers a job's quota. */
    public static class JobPost {
        public String id = "";
        public String name = "";
        public String jobId = "";
        public String dimension = "";
        public double x, y, z, radius;

        public boolean contains(String dim, double x, double y, double z) {
            return within(dim, x, y, z, dimension, this.x, this.y, this.z, radius);
        }
    }

    /** Where a wanted poster hangs. */
    public static class PosterSpot {
        public String id = "";
        public String dimension = "";
        public double x, y, z;
    }

    /** An area where a transfer's chain may break. */
    public static class RiskZone {
        public String id = "";
        public String name = "";
        public String dimension = "";
        public double x, y, z, radius;

        public boolean contains(String dim, double x, double y, double z) {
            return within(dim, x, y, z, dimension, this.x, this.y, this.z, radius);
        }
    }
}
