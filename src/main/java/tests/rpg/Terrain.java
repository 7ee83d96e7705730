/*
 * Holds the RPG heightmap terrain, a 256×256 grid, and publishes the last constructed instance
 * through getTerrain. The constructor reads the heightmap's red channel into heights, places trees
 * and walls, and builds a mesh with two flat-shaded triangles per cell. Walls and blocks are kept
 * in a GridMap, either by marking cells -1 or by unlinking neighbours; generatePath runs
 * GridPathfinding over it and returns Tiles. getTile and contains reject positions off the grid,
 * while getHeight clamps them.
 */
package tests.rpg;

import engine.pathfinding.grid.GridLocation;
import engine.pathfinding.grid.GridMap;
import engine.pathfinding.grid.GridPath;
import engine.pathfinding.grid.GridPathfinding;
import engine.rendering.RenderingPipeline;
import engine.rendering.mesh.BufferedMesh;
import engine.rendering.mesh.Material;
import engine.rendering.mesh.Vertex;
import engine.rendering.util.TextureUtils;
import engine.rendering.util.VectorMath;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import org.lwjgl.util.vector.Matrix4f;
import org.lwjgl.util.vector.Vector3f;

import tests.rpg.map.Tree;

public class Terrain {
	public static final int SIZE = 256;

	private static Terrain terrain;

	private float[][] heights;
	private BufferedMesh model;
	private Material mat;
	
	private GridMap grid;
	private GridPathfinding pathfinding;

	public static Terrain getTerrain() {
		return Terrain.terrain;
	}
	
	public Tile[] generatePath(Tile start, Tile end){
		GridLocation s=new GridLocation(start.getX(),start.getY(),false);
		GridLocation e=new GridLocation(end.getX(),end.getY(),true);
		GridPath path= pathfinding.getPath(s, e, grid);
		if(path==null){
			return null;
		}
		// The path's list is written back to front, so ret[0] holds its last location; null means
		// no path was found.
		ArrayList<GridLocation> l= path.getList();
		Tile[] ret=new Tile[l.size()]; 
		for(int i=0;i<l.size();i++){
			GridLocation gLoc=l.get(i);
			Tile t=new Tile(gLoc.getX(), gLoc.getY());
			ret[ret.length - 1 - i]=t;
		}
		return ret;
	}

	public Terrain() {
		heights = new float[SIZE][SIZE];
		// The static instance is set before createWalls runs, and createWalls needs TestRPG's
		// worlds to exist already.
		Terrain.terrain = this;
		mat = TextureUtils.loadMaterial("res/rpg/grass.png", null, null, null);
		mat.specularity=0;
		grid=new GridMap(SIZE, SIZE);
		pathfinding=new GridPathfinding();

		BufferedImage img = TextureUtils.loadBufferedImage("res/rpg/heightmap.png");

		for (int i = 0; i < SIZE; i++) {
			for (int ii = 0; ii < SIZE; ii++) {
				// heights[x][y] takes the red channel scaled to 0–64, e.g. red 128 gives about
				// 32.1.
				float col = new Color(img.getRGB(i, ii)).getRed() / 255f;
				heights[i][ii] = col * 64f;
			}
		}

		createWalls();

		int sm1 = SIZE - 1;
		// Two triangles of three vertices per cell give 255 × 255 × 6 = 390150 vertices.
		Vertex[] vertices = new Vertex[sm1 * sm1 * 3 * 2];
		int v = 0;

		for (int i = 0; i < SIZE - 1; i++) {
			for (int ii = 0; ii < SIZE - 1; ii++) {
				float h1 = heights[i + 0][ii + 0];
				float h2 = heights[i + 1][ii + 0];
				float h3 = heights[i + 1][ii + 1];
				float h4 = heights[i + 0][ii + 1];

				Vector3f a = new Vector3f((i + 0), (ii + 0), h1);
				Vector3f b = new Vector3f((i + 1), (ii + 0), h2);
				Vector3f c = new Vector3f((i + 1), (ii + 1), h3);
				Vector3f d = new Vector3f((i + 0), (ii + 1), h4);

				// Each triangle gets one normal from the cross product of two of its edges, shared
				// by its three vertices, so lighting is flat; UVs span 0–1 per cell, so the
				// texture repeats on each tile.
				Vector3f n1 = VectorMath.normalize(VectorMath.cross(VectorMath.sub(b, a), VectorMath.sub(c, a)));
				Vector3f n2 = VectorMath.normalize(VectorMath.cross(VectorMath.sub(d, c), VectorMath.sub(a, c)));

				vertices[v++] = new Vertex(a.x, a.y, a.z, n1.x, n1.y, n1.z, 0, 0);
				vertices[v++] = new Vertex(b.x, b.y, b.z, n1.x, n1.y, n1.z, 1, 0);
				vertices[v++] = new Vertex(c.x, c.y, c.z, n1.x, n1.y, n1.z, 1, 1);

				vertices[v++] = new Vertex(c.x, c.y, c.z, n2.x, n2.y, n2.z, 1, 1);
				vertices[v++] = new Vertex(d.x, d.y, d.z, n2.x, n2.y, n2.z, 0, 1);
				vertices[v++] = new Vertex(a.x, a.y, a.z, n2.x, n2.y, n2.z, 0, 0);
			}
		}
		model = new BufferedMesh(vertices.length);
		for (int i = 0; i < vertices.length; i++) {
			model.setVertex(i, vertices[i]);
		}
	}

	public void createBlock(Tile tile){
		// -1 is the grid value this class uses for a blocked cell.
		grid.set(tile.getX(), tile.getY(), -1);
	}
	
	private void createWalls() {
		int xx, yy, sz, ux, uy;

		// Creates 64 trees on random tiles; they may share a tile and are not entered into the
		// grid here.
		for (int i = 0; i < 64; i++) {
			xx = (int) (Math.random() * SIZE);
			yy = (int) (Math.random() * SIZE);
			new Tree(TestRPG.getGame().getWorld(), new Tile(xx, yy));
		}

		// Blocks x = 12 and x = 24 for y 0–11, with (24, 6) left open, plus a red marker on each
		// blocked cell.
		for (int i = 0; i < 12; i++) {
			grid.set(12, i,-1);
			new ClickedTileEntity(TestRPG.getClientGame().getWorld(), new Tile(12, i), Color.red);
			if (i != 6) {
				grid.set(24, i,-1);
				new ClickedTileEntity(TestRPG.getClientGame().getWorld(), new Tile(24, i), Color.red);
			}
		}
		// Blocks rows y = 12 and y = 0 for x 12–23, closing the room.
		for (int i = 0; i < 12; i++) {
			grid.set(12 + i, 12,-1);
			new ClickedTileEntity(TestRPG.getClientGame().getWorld(), new Tile(12 + i, 12), Color.red);
			grid.set(12 + i, 0,-1);
			new ClickedTileEntity(TestRPG.getClientGame().getWorld(), new Tile(12 + i, 0), Color.red);
		}
		
		// Thin walls at y = 13 for x 11 down to 0 with x = 5 skipped; these unlink cells instead
		// of blocking them.
		for (int i = 0; i < 12; i++) {
			if (i != 6) {
				ux = 11 - i;
				uy = 13;
				makeWall(ux, uy, 0);
			}
		}
		// An 8×8 walled square at (32, 32) with a gap on the right side at y = 36.
		xx = 32;
		yy = 32;
		sz = 8;
		for (int i = 0; i < sz; i++) {
			int x1 = xx + i;
			int y1 = yy;
			makeWall(x1, y1, 0);
			makeWall(x1, y1 + sz, 0);
			int x2 = xx;
			int y2 = yy + i;
			makeWall(x2, y2, -90);
			if (i != 4) {
				makeWall(x2 + sz, y2, -90);
			}
		}
	}

	private void makeWall(int x, int y, int rot) {
		int xoff=0;
		int yoff=1;
		// A ±90° wall separates a cell from its left neighbour (x-1); any other rotation separates
		// it from the cell below (y-1).
		if(rot==90 || rot==-90){
			xoff=1;yoff=0;
		}
		//Exchange x,y,xoff,yoff if y Axis
		grid.unlink(new GridLocation(x, y, false),new GridLocation(x - xoff, y - yoff, false));
		new WallTest(TestRPG.getClientGame().getWorld(), new Tile(x, y), new Color(86, 47, 14), rot);
	}

	public Tile getTile(float x, float y) {
		// Bounds are checked on the floats, so getTile(255.5, 0) gives Tile(255, 0) while
		// getTile(-0.5, 0) gives null, although the cast alone would have made it 0.
		if (x < 0 || y < 0 || x > SIZE - 1 || y > SIZE - 1) {
			return null;
		}
		return new Tile((int) x, (int) y);
	}

	public void render() {
		// The identity matrix is used because the vertices are already built in world coordinates.
		model.render(new Matrix4f(), mat, RenderingPipeline.shader_get_current());
	}

	public float getHeight(int x, int y) {
		// Out-of-range indices are clamped, e.g. getHeight(300, -4) returns heights[255][0].
		x = Math.max(0, Math.min(x, SIZE - 1));
		y = Math.max(0, Math.min(y, SIZE - 1));
		return heights[x][y];
	}

	public boolean contains(Tile tile){
		if (tile.getX() >= 0 && tile.getY() >= 0) {
			if (tile.getX() <= SIZE - 1 && tile.getY() <= SIZE - 1) {
				return true;
			}
		}
		return false;
	}
	
	
}
