/*
 * Renders projected decals as instanced unit cubes. spawnDecal initialises a pooled Decal from a
 * view matrix and extents and files it under a per-texture group. update ages every decal and
 * recycles the expired ones. render streams all live decals into a mapped instance buffer and
 * issues one instanced draw per texture, reading scene depth from the render targets. numDecals
 * sizes that upload, so spawns and recycles must keep it equal to the summed group sizes.
 */
package engine.rendering.gl;

import engine.game.GameEngine;
import engine.rendering.etc.FastArrayList;
import engine.rendering.etc.Pool;
import engine.rendering.etc.Poolable;
import engine.rendering.gl.buffer.MappedVBO;
import engine.rendering.gl.buffer.MappedVBOProvider;
import engine.rendering.gl.shader.Shader;
import engine.rendering.gl.shader.ShaderProgram;
import engine.rendering.gl.texture.Texture2D;
import engine.rendering.gl.view.RenderView;
import engine.rendering.rt.RenderTargets;
import engine.rendering.util.MatrixUtils;
import engine.rendering.util.TextureUtils;

import java.io.File;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.HashMap;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.ARBBaseInstance;
import org.lwjgl.opengl.ARBInstancedArrays;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL31;
import org.lwjgl.opengl.GLContext;
import org.lwjgl.util.vector.Matrix4f;

public class DecalRenderer
{
	private static final int CUBE_INDICES = 36;
	/**
	 * Each instance takes 144 bytes: the decal matrix (16 floats, 64 bytes), the inverse matrix
	 * (64 bytes), then the RGBA colour (16 bytes). The offsets below must match the order
	 * storeDecalData writes.
	 */
	private static final int DECAL_INSTANCE_DATA_SIZE = 144;
	private static final int DECAL_INSTANCE_MATRIX_OFFSET = 0;
	private static final int DECAL_INSTANCE_INV_MATRIX_OFFSET = 64;
	private static final int DECAL_INSTANCE_COLOR_OFFSET = 128;

	private Pool<Decal> decalPool;

	private DecalShader shader;

	private FloatBuffer matrixBuffer;

	private int positionVBO;
	private int ibo;
	private int vao;

	private MappedVBOProvider vboProvider;

	private final boolean baseInstanceSupported;

	private FastArrayList<DecalTexture> decalTextureList;
	/**
	 * The map finds a texture's group, and the list fixes the update and draw order. Calling
	 * registerTexture again for the same texture adds a second group and repoints the map, while
	 * the old group stays in the list.
	 */
	private HashMap<Texture2D, DecalTexture> decalTextureMap;

	private RenderTargets renderTargets;

	/**
	 * Total live decals across all groups: incremented on each spawn and decremented on each
	 * recycle in DecalTexture.update.
	 */
	private int numDecals;

	public DecalRenderer(RenderTargets renderTargets)
	{
		this.setRenderTargets(renderTargets);
		decalPool = new Pool<Decal>()
		{
			@Override
			protected Decal create()
			{
				return new Decal();
			}
		};

		// initVBOs must run first, because initShader records positionVBO and ibo into the VAO.
		initVBOs();
		initShader();

		// The mapping is write-only and unsynchronised: GL does not wait for earlier draws before
		// the CPU writes the mapped range.
		vboProvider = new MappedVBOProvider(6, GL15.GL_ARRAY_BUFFER, GL15.GL_STREAM_DRAW, GL30.GL_MAP_UNSYNCHRONIZED_BIT | GL30.GL_MAP_WRITE_BIT);

		baseInstanceSupported = GLContext.getCapabilities().GL_ARB_base_instance;

		if (baseInstanceSupported)
		{
			System.out.println("ARB_base_instance supported, using for decal rendering.");
		} else
		{
			System.out.println("ARB_base_instance not supported, using fallback.");
		}

		decalTextureList = new FastArrayList<>();
		decalTextureMap = new HashMap<>();

		numDecals = 0;
	}

	private void initVBOs()
	{
		FloatBuffer positionBuffer = BufferUtils.createFloatBuffer(8 * 3);
		// These are the eight corners of the cube [-1, 1]^3, the first four on z = +1 and the last
		// four on z = -1; this is the box that each decal's inverse matrix maps into.
		positionBuffer.put(new float[] { -1.0f, -1.0f, 1.0f, 1.0f, -1.0f, 1.0f, 1.0f, 1.0f, 1.0f, -1.0f, 1.0f, 1.0f, -1.0f, -1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, -1.0f, -1.0f, 1.0f, -1.0f }).flip();

		ShortBuffer indexBuffer = BufferUtils.createShortBuffer(CUBE_INDICES);
		short[] indexData = new short[CUBE_INDICES];
		// Indices 0, 2, 1 and 2, 0, 3 cover the z = +1 face; each following pair of triangles
		// covers another face, giving twelve triangles.
		indexData[0] = 0;
		indexData[1] = 2;
		indexData[2] = 1;
		indexData[3] = 2;
		indexData[4] = 0;
		indexData[5] = 3;
		indexData[6] = 3;
		indexData[7] = 6;
		indexData[8] = 2;
		indexData[9] = 6;
		indexData[10] = 3;
		indexData[11] = 7;
		indexData[12] = 7;
		indexData[13] = 5;
		indexData[14] = 6;
		indexData[15] = 5;
		indexData[16] = 7;
		indexData[17] = 4;
		indexData[18] = 4;
		indexData[19] = 3;
		indexData[20] = 0;
		indexData[21] = 3;
		indexData[22] = 4;
		indexData[23] = 7;
		indexData[24] = 0;
		indexData[25] = 1;
		indexData[26] = 5;
		indexData[27] = 5;
		indexData[28] = 4;
		indexData[29] = 0;
		indexData[30] = 1;
		indexData[31] = 6;
		indexData[32] = 5;
		indexData[33] = 6;
		indexData[34] = 1;
		indexData[35] = 2;
		indexBuffer.put(indexData).flip();

		positionVBO = GL15.glGenBuffers();
		GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, positionVBO);
		GL15.glBufferData(GL15.GL_ARRAY_BUFFER, positionBuffer, GL15.GL_STATIC_DRAW);

		ibo = GL15.glGenBuffers();
		GL15.glBindBuffer(GL15.GL_ELEMENT_ARRAY_BUFFER, ibo);
		GL15.glBufferData(GL15.GL_ELEMENT_ARRAY_BUFFER, indexBuffer, GL15.GL_STATIC_DRAW);
	}

	private void initShader()
	{
		shader = new DecalShader();

		matrixBuffer = BufferUtils.createFloatBuffer(16);

		vao = GL30.glGenVertexArrays();
		GL30.glBindVertexArray(vao);

		GL20.glEnableVertexAttribArray(shader.positionLocation);
		GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, positionVBO);

		// Position is a per-vertex attribute of three tightly packed floats from positionVBO,
		// stored in the VAO.
		GL20.glVertexAttribPointer(shader.positionLocation, 3, GL11.GL_FLOAT, false, 0, 0);

		// A mat4 attribute spans four consecutive locations, one per column, so each one gets
		// divisor 1 to advance once per instance. Their pointers are set in render, because the
		// instance buffer changes every frame.
		for (int i = 0; i < 4; i++)
		{
			GL20.glEnableVertexAttribArray(shader.decalMatrixLocation + i);
			ARBInstancedArrays.glVertexAttribDivisorARB(shader.decalMatrixLocation + i, 1);

			GL20.glEnableVertexAttribArray(shader.inverseDecalMatrixLocation + i);
			ARBInstancedArrays.glVertexAttribDivisorARB(shader.inverseDecalMatrixLocation + i, 1);

		}
		GL20.glEnableVertexAttribArray(shader.colorLocation);
		ARBInstancedArrays.glVertexAttribDivisorARB(shader.colorLocation, 1);

		// Binding the index buffer while the VAO is bound stores it in the VAO.
		GL15.glBindBuffer(GL15.GL_ELEMENT_ARRAY_BUFFER, ibo);

		GL30.glBindVertexArray(0);
	}

	public DecalTexture registerTexture(Texture2D texture)
	{
		if(texture == null)
		{
			throw new IllegalArgumentException("Cannot register null");
		}
		
		DecalTexture dt = new DecalTexture(texture);
		decalTextureList.add(dt);
		decalTextureMap.put(texture, dt);
		return dt;
	}

	public void spawnDecal(Texture2D texture, Matrix4f viewMatrix, float width, float height, float depth, float r, float g, float b, float a, float lifeTime)
	{
		if(texture == null)
		{
			throw new IllegalArgumentException("texture is null!");
		}
		
		DecalTexture dt = decalTextureMap.get(texture);

		if (dt == null)
		{
			dt = registerTexture(texture);
		}

		dt.addInstance(decalPool.get().init(viewMatrix, width, height, depth, r, g, b, a, lifeTime));

		numDecals++;
	}

	public void update()
	{
		// Every decal ages by the same engine-wide frame delta, and expired ones are recycled.
		float timeStep = GameEngine.delta;

		for (int i = 0; i < decalTextureList.size(); i++)
		{
			decalTextureList.get(i).update(timeStep);
		}
	}

	public void render(RenderView renderView)
	{
		// This is called before the early return so the provider advances every frame, including
		// frames with no decals.
		vboProvider.nextFrame();

		if (numDecals == 0)
		{
			return;
		}

		MappedVBO vbo = vboProvider.nextBuffer();
		vbo.bind();

		// Capacity is counted in bytes: three decals need 3 * 144 = 432.
		vbo.ensureCapacity(numDecals * DECAL_INSTANCE_DATA_SIZE);

		FloatBuffer buffer = vbo.map().asFloatBuffer();
		{
			// bufferOffset counts instances, not bytes: with 2 decals on texture A and 3 on
			// texture B, A starts at 0 and B at 2. storeDecalData appends at the buffer's
			// position, so the groups land back to back in list order.
			int bufferOffset = 0;
			for (int i = 0; i < decalTextureList.size(); i++)
			{
				DecalTexture dt = decalTextureList.get(i);
				dt.storeDecalData(buffer);
				dt.setBufferOffset(bufferOffset);
				bufferOffset += dt.getNumDecals();
			}
		}
		vbo.unmap();

		GL11.glEnable(GL11.GL_BLEND);
		GL14.glBlendFuncSeparate(GL11.GL_ONE, GL11.GL_ONE_MINUS_SRC_ALPHA, GL11.GL_ZERO, GL11.GL_ONE);
		// This later call sets the blend in effect: RGB is alpha-blended over gBuffer0, and
		// destination alpha is kept (GL_ZERO, GL_ONE).
		GL14.glBlendFuncSeparate(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA, GL11.GL_ZERO, GL11.GL_ONE);
		// With front faces culled, only the box's back faces rasterise, so the decal still draws
		// when the camera is inside the box.
		GL11.glCullFace(GL11.GL_FRONT);

		shader.bind();

		Matrix4f inverseViewProjection = new Matrix4f();
		// Matrix4f.mul(left, right) yields left * right, so this gives inverseView *
		// inverseProjection, the inverse of projection * view.
		Matrix4f.mul(renderView.getInverseViewMatrix(), renderView.getInverseProjectionMatrix(), inverseViewProjection);

		uploadMatrix(renderView.getViewProjectionMatrix(), shader.viewProjectionMatrixLocation);
		uploadMatrix(inverseViewProjection, shader.inverseViewProjectionMatrixLocation);
		// For a 1280 x 720 target, this uploads (1/1280, 1/720).
		GL20.glUniform2f(shader.inverseScreenSizeLocation, 1.0f / renderTargets.getWidth(), 1.0f / renderTargets.getHeight());

		TextureUtils.setActiveUnit(0);
		renderTargets.getDepthBuffer().bind();
		// Depth goes to unit 0 and unit 1 stays active, which matches the depthBuffer and
		// decalTexture sampler units set in DecalShader.
		TextureUtils.setActiveUnit(1);

		GL30.glBindVertexArray(vao);
		// With base instances, the attribute pointers are set once at stride 144 and each draw
		// starts at its group's instance offset: base instance 2 reads from byte 2 * 144 = 288.
		if (baseInstanceSupported)
		{
			for (int i = 0; i < 4; i++)
			{
				GL20.glVertexAttribPointer(shader.decalMatrixLocation + i, 4, GL11.GL_FLOAT, false, DECAL_INSTANCE_DATA_SIZE, DECAL_INSTANCE_MATRIX_OFFSET + i * 16);
				GL20.glVertexAttribPointer(shader.inverseDecalMatrixLocation + i, 4, GL11.GL_FLOAT, false, DECAL_INSTANCE_DATA_SIZE, DECAL_INSTANCE_INV_MATRIX_OFFSET + i * 16);
			}
			GL20.glVertexAttribPointer(shader.colorLocation, 4, GL11.GL_FLOAT, false, DECAL_INSTANCE_DATA_SIZE, DECAL_INSTANCE_COLOR_OFFSET);

			for (int i = 0; i < decalTextureList.size(); i++)
			{
				DecalTexture dt = decalTextureList.get(i);

				if (dt.getNumDecals() == 0)
				{
					continue;
				}

				dt.bindTexture();
				GL11.glDisable(GL11.GL_DEPTH_TEST);
				ARBBaseInstance.glDrawElementsInstancedBaseInstance(GL11.GL_TRIANGLES, CUBE_INDICES, GL11.GL_UNSIGNED_SHORT, 0, dt.getNumDecals(), dt.getBufferOffset());
			}
		} else
		{
			// Without base instances, each group's pointers are rebased by a byte offset instead:
			// after 2 decals, renderOffset is 288. Empty groups add nothing, so skipping them
			// keeps later offsets right.
			int renderOffset = 0;
			for (int i = 0; i < decalTextureList.size(); i++)
			{
				DecalTexture dt = decalTextureList.get(i);

				if (dt.getNumDecals() == 0)
				{
					continue;
				}

				for (int j = 0; j < 4; j++)
				{
					GL20.glVertexAttribPointer(shader.decalMatrixLocation + j, 4, GL11.GL_FLOAT, false, DECAL_INSTANCE_DATA_SIZE, DECAL_INSTANCE_MATRIX_OFFSET + j * 16 + renderOffset);
					GL20.glVertexAttribPointer(shader.inverseDecalMatrixLocation + j, 4, GL11.GL_FLOAT, false, DECAL_INSTANCE_DATA_SIZE, DECAL_INSTANCE_INV_MATRIX_OFFSET + j * 16 + renderOffset);
				}
				GL20.glVertexAttribPointer(shader.colorLocation, 4, GL11.GL_FLOAT, false, DECAL_INSTANCE_DATA_SIZE, DECAL_INSTANCE_COLOR_OFFSET + renderOffset);
				dt.bindTexture();
				GL11.glDisable(GL11.GL_DEPTH_TEST);
				GL31.glDrawElementsInstanced(GL11.GL_TRIANGLES, CUBE_INDICES, GL11.GL_UNSIGNED_SHORT, 0, dt.getNumDecals());

				renderOffset += (dt.getNumDecals() * DECAL_INSTANCE_DATA_SIZE);
			}
		}

		GL11.glDisable(GL11.GL_BLEND);
		GL11.glCullFace(GL11.GL_BACK);
		TextureUtils.setActiveUnit(0);
		GL30.glBindVertexArray(0);
	}

	/**
	 * Matrix4f.store writes 16 floats in column-major order, hence transpose false; flip limits
	 * the buffer to those 16 floats for GL to read.
	 */
	private void uploadMatrix(Matrix4f matrix, int uniform)
	{
		matrix.store(matrixBuffer);
		matrixBuffer.flip();
		GL20.glUniformMatrix4(uniform, false, matrixBuffer);
	}

	public void setRenderTargets(RenderTargets renderTargets) 
	{
		this.renderTargets = renderTargets;
	}

	private class DecalShader extends ShaderProgram
	{
		private int viewProjectionMatrixLocation;
		private int inverseViewProjectionMatrixLocation;
		private int inverseScreenSizeLocation;

		private int positionLocation;
		private int decalMatrixLocation;
		private int inverseDecalMatrixLocation;
		private int colorLocation;

		public DecalShader()
		{
			attachShader(new Shader(GL20.GL_VERTEX_SHADER, new File("res/shaders/engine/decal/decal.vert")));
			attachShader(new Shader(GL20.GL_FRAGMENT_SHADER, new File("res/shaders/engine/decal/decal.frag")));

			// Output 0 is bound to gBuffer0 before link, because fragment data locations only take
			// effect when the program is linked.
			bindFragDataLocation(0, "gBuffer0");

			link();

			bind();

			GL20.glUniform1i(getUniformLocation("depthBuffer"), 0);
			GL20.glUniform1i(getUniformLocation("decalTexture"), 1);

			viewProjectionMatrixLocation = getUniformLocation("viewProjectionMatrix");
			inverseViewProjectionMatrixLocation = getUniformLocation("inverseViewProjectionMatrix");
			inverseScreenSizeLocation = getUniformLocation("inverseScreenSize");
			positionLocation = getAttribLocation("position");
			decalMatrixLocation = getAttribLocation("decalMatrix");
			inverseDecalMatrixLocation = getAttribLocation("inverseDecalMatrix");
			colorLocation = getAttribLocation("color");
		}
	}

	/**
	 * One decal instance: a box matrix pair, a base colour and a lifetime that fades the colour.
	 */
	private class Decal implements Poolable
	{
		private Matrix4f matrix;
		private Matrix4f inverseMatrix;

		private float r, g, b, a;

		private float lifeLeft, totalLife;

		public Decal()
		{
			matrix = new Matrix4f();
			inverseMatrix = new Matrix4f();
		}

		public Decal init(Matrix4f viewMatrix, float width, float height, float depth, float r, float g, float b, float a, float lifeTime)
		{
			// This is an orthographic matrix for a box centred on the origin; for example, width
			// 2, height 1 and depth 4 span x in [-1, 1], y in [-0.5, 0.5] and z in [-2, 2].
			inverseMatrix = MatrixUtils.createOrthographicMatrix(inverseMatrix, -width * 0.5f, width * 0.5f, -height * 0.5f, height * 0.5f, -depth * 0.5f, depth * 0.5f);

			// After multiplying by viewMatrix, inverseMatrix maps into the [-1, 1] cube; matrix,
			// its inverse, maps the cube's vertices back out.
			Matrix4f.mul(inverseMatrix, viewMatrix, inverseMatrix);
			Matrix4f.load(inverseMatrix, matrix);
			Matrix4f.invert(matrix, matrix);

			this.r = r;
			this.g = g;
			this.b = b;
			this.a = a;

			this.totalLife = lifeTime;
			// storeDecalData scales the colour by lifeLeft / totalLife, so it fades linearly: a
			// lifeTime of 4 leaves a factor of 0.75 after steps totalling 1.
			this.lifeLeft = lifeTime;

			return this;
		}

		public void update(float timeStep)
		{
			// Clamping at 0 keeps the fade factor from going negative, and a decal dies on
			// reaching 0, so a zero lifeTime dies on its first update.
			lifeLeft = Math.max(0, lifeLeft - timeStep);
		}

		public boolean isAlive()
		{
			if (lifeLeft > 0.0f)
			{
				return true;
			}
			return false;
		}

		/**
		 * init overwrites every field on reuse, so recycling has nothing to clear.
		 */
		@Override
		public void reset() 
		{
			//not needed
		}
	}

	private class DecalTexture
	{
		private Texture2D texture;

		private FastArrayList<Decal> frontBuffer;
		/**
		 * Double buffer: update copies survivors from front to back, clears the front and swaps,
		 * so frontBuffer holds the live decals and both lists are reused.
		 */
		private FastArrayList<Decal> backBuffer;

		private int bufferOffset;

		public DecalTexture(Texture2D texture)
		{
			this.texture = texture;

			frontBuffer = new FastArrayList<>();
			backBuffer = new FastArrayList<>();
		}

		public void addInstance(Decal decal)
		{
			frontBuffer.add(decal);
		}

		public void update(float timeStep)
		{
			for (int i = 0; i < frontBuffer.size(); i++)
			{
				Decal d = frontBuffer.get(i);
				if (d != null)
				{
					d.update(timeStep);
					if (d.isAlive())
					{
						backBuffer.add(d);
					} else
					{
						decalPool.recycle(d);
						numDecals--;
					}
				}
			}

			frontBuffer.clear();
			FastArrayList<Decal> temp = frontBuffer;
			frontBuffer = backBuffer;
			backBuffer = temp;
		}

		public void setBufferOffset(int bufferOffset)
		{
			this.bufferOffset = bufferOffset;
		}

		/**
		 * Writes 36 floats (144 bytes) per decal in the layout that the render offsets expect:
		 * matrix, inverse matrix, then the faded colour.
		 */
		public void storeDecalData(FloatBuffer buffer)
		{
			for (int i = 0; i < frontBuffer.size(); i++)
			{
				try
				{
					Decal d = frontBuffer.get(i);
					d.matrix.store(buffer);
					d.inverseMatrix.store(buffer);
					float colorMul = d.lifeLeft / d.totalLife;
					buffer.put(d.r * colorMul).put(d.g * colorMul).put(d.b * colorMul).put(d.a * colorMul);
				} catch (Exception e)
				{
				}
			}
		}

		public void bindTexture()
		{
			texture.bind();
		}

		public int getNumDecals()
		{
			return frontBuffer.size();
		}

		public int getBufferOffset()
		{
			return bufferOffset;
		}
	}
}
