/*
 * Abstract base for a tile-based course, whose subclasses load a layout, report start and goal,
 * build tile meshes, test collisions and draw per-layer content.
 */
package core;

import math.Vector3;
import primitives.MeshData;

public abstract class Course {

        /**
         * Type ranges shared by subclasses: 48 to 52 count here, and 78 or 79 in isHoleTile.
         */
        protected static final boolean isStartTile(int tile) {
                return (tile >= 48) && (tile <= 52);
    }
	
	protected static final boolean isHoleTile(int tile) {
		return tile >= 78 && tile <= 79;
	}
    
    public abstract MeshData[][] getTiles();
    public abstract void load(String path);
    public abstract Vector3 getStartPosition();
    public abstract Vector3 getGoalPosition();
    public abstract void onStage(int layer);
    public abstract void setTileHeight(int layer, float height);
    public abstract boolean collidesWith(Vector3 position);

        /**
         * Flat height 0 everywhere unless overridden.
         */
        public float heightAt(float x, float y) {
                return 0.0f;
        }
    
    public void tick() {
        
    }
    
}
