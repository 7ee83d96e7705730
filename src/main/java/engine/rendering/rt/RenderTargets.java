/*
 * Creates and owns the GL textures and framebuffers for the deferred renderer. These are full-size
 * depth-stencil and linear depth, buffers at the smaller pp size for normals and depth, lazily
 * created SSAO and bloom textures, and a pool of full-size color buffers. The constructor makes
 * the fixed textures before the framebuffers, because initFBOs attaches them. updateGBuffer()
 * fills in the G-buffer color attachments and must run before the geometry, accumulation and decal
 * FBOs are bound and before downsample() runs. Every object is recorded in textures or fbos so
 * that dispose() can delete it. memoryUsage keeps a running estimate of bytes allocated.
 */
package engine.rendering.rt;

import engine.rendering.gl.texture.Texture2D;

import java.nio.IntBuffer;
import java.util.ArrayList;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

public class RenderTargets {

	/**
	 * width and height give the full resolution, and pp sizes the downsampled buffers. Bloom is
	 * half the full size by integer division, so a width of 1281 gives 640.
	 */
	private int width, height, ppWidth, ppHeight, bloomWidth, bloomHeight;
	
	/**
	 * When true, the accumulation FBO gets its own depth-stencil renderbuffer instead of sharing
	 * depthBuffer, and blitDepth() copies depth into it.
	 */
	private boolean depthStencilHack;
	
	private ArrayList<Texture2D> textures;
	private ArrayList<Integer> fbos;

	/**
	 * drawBuffers[i] lists COLOR_ATTACHMENT0 through COLOR_ATTACHMENT(i-1). For example,
	 * drawBuffers[3] holds attachments 0, 1 and 2, and drawBuffers[0] is empty. The array has one
	 * extra slot so that index 6 is valid.
	 */
	private static final int MAX_RENDER_TARGETS = 6;
	private static final IntBuffer[] drawBuffers = new IntBuffer[MAX_RENDER_TARGETS + 1];
	static {
		for(int i = 0; i <= MAX_RENDER_TARGETS; i++) {
			IntBuffer db = BufferUtils.createIntBuffer(i);

			for(int j = 0; j < i; j++) {
				db.put(GL30.GL_COLOR_ATTACHMENT0 + j);
			}
			// Flipping sets the limit to i, so glDrawBuffers reads exactly i entries.
			db.flip();
			drawBuffers[i] = db;
		}
	}
	
	private Texture2D depthBuffer, linearDepthBuffer;
	private int depthStencilRenderbuffer;
	
	private Texture2D downsampledNormalBuffer, downsampledDepthBuffer, downsampledLinearDepthBuffer, upsampleScoreBuffer;
	private RenderableTexture2D ssaoBuffer0, ssaoBuffer1;
	private Texture2D bloomBuffer0, bloomBuffer1; //Purely res/2
	
	/**
	 * An estimate built from the bytes per pixel passed in at each allocation, not a value queried
	 * from GL.
	 */
	private int memoryUsage;
	
	/**
	 * Full-size buffers returned for reuse. reserveBuffer takes them from the end of the list,
	 * last in first out.
	 */
	private ArrayList<RenderableTexture2D> freeBuffers;
	private RenderableTexture2D gBuffer0, gBuffer1;
	private RenderableTexture2D accumulationBuffer;
	private RenderableTexture2D transparencyBuffer;
	
	private int decalPassFBO;
	private int geometryPassFBO;
	private int accumulationPassFBO;
	private int linearizeDepthFBO;
	private int downsampleNormalReadFBO;
	private int downsampleNormalWriteFBO;
	private int downsampleDepthReadFBO;
	private int downsampleDepthWriteFBO;
	private int upsampleFBO;
	
	public RenderTargets(int width, int height, int ppWidth, int ppHeight, boolean depthStencilHack) {
		this.width = width;
		this.height = height;
		
		this.ppWidth = ppWidth;
		this.ppHeight = ppHeight;
		
		this.bloomWidth = width/2;
		this.bloomHeight = height/2;
		
		this.depthStencilHack = depthStencilHack;
		
		textures = new ArrayList<Texture2D>();
		fbos = new ArrayList<Integer>();
		
		memoryUsage = 0;
		freeBuffers = new ArrayList<RenderableTexture2D>();
		
		initDepthBuffers();
		initDownsampledBuffers();
		initFBOs();
		printVramUsage();
	}
	
	private void initDepthBuffers() {
		// 24-bit depth plus 8-bit stencil makes 4 bytes per pixel.
		depthBuffer = newTexture(width, height, GL30.GL_DEPTH24_STENCIL8, GL30.GL_UNSIGNED_INT_24_8, GL30.GL_DEPTH_STENCIL, false, 4);
		linearDepthBuffer = newTexture(width, height, GL30.GL_R16F, GL11.GL_FLOAT, GL11.GL_RED, false, 2); //16-bit though... 
		
		if(depthStencilHack) {
			depthStencilRenderbuffer = GL30.glGenRenderbuffers();
			GL30.glBindRenderbuffer(GL30.GL_RENDERBUFFER, depthStencilRenderbuffer);
			GL30.glRenderbufferStorage(GL30.GL_RENDERBUFFER, GL30.GL_DEPTH24_STENCIL8, width, height);
			// The renderbuffer is counted like the depth texture, at 4 bytes per pixel.
			memoryUsage += 4 * width*height;
			GL30.glBindRenderbuffer(GL30.GL_RENDERBUFFER, 0);
		}
	}
	
	private void initDownsampledBuffers() {
		downsampledNormalBuffer = newTexture(ppWidth, ppHeight, GL30.GL_RG16F, GL11.GL_UNSIGNED_BYTE, GL30.GL_RG, false, 4);
		downsampledLinearDepthBuffer = newTexture(ppWidth, ppHeight, GL30.GL_R16F, GL11.GL_FLOAT, GL11.GL_RED, false, 2);

		downsampledDepthBuffer = newTexture(ppWidth, ppHeight, GL30.GL_DEPTH24_STENCIL8, GL30.GL_UNSIGNED_INT_24_8, GL30.GL_DEPTH_STENCIL, false, 4);

		// Unlike the other buffers here, this one is full size.
		upsampleScoreBuffer = newTexture(width, height, GL11.GL_RGBA8, GL11.GL_UNSIGNED_BYTE, GL11.GL_RGBA, false, 4);
	}
	
	/**
	 * The texture is bound before it is allocated and before glTexParameteri, because those
	 * parameters apply to whatever texture is currently bound. bpp only feeds the estimate. For
	 * example, 1920x1080 at 4 bytes adds 8,294,400.
	 */
	private Texture2D newTexture(int width, int height, int internalFormat, int dataType, int format, boolean bilinear, int bpp) {
		Texture2D t = new Texture2D(GL11.GL_TEXTURE_2D, internalFormat, dataType, format);
		t.bind(); t.allocate(0, width, height);
		if(bilinear) {
			GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
			GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
		} else {
			GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
			GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
		}
		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
		textures.add(t);
		memoryUsage += bpp * width * height;
		return t;
	}
	
	private void initFBOs() {
		//Geometry pass: two G-buffers plus accumulation
		geometryPassFBO = newFBO(3);
		GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_DEPTH_STENCIL_ATTACHMENT, depthBuffer.getTarget(), depthBuffer.getID(), 0);
		
		//Accumulation buffer accepts color/depth
		accumulationPassFBO = newFBO(1);
		
		// Without the hack, the accumulation pass tests against the geometry pass's own
		// depthBuffer. With it, the pass uses the renderbuffer, which blitDepth() fills.
		if(!depthStencilHack) {
			GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_DEPTH_STENCIL_ATTACHMENT, depthBuffer.getTarget(), depthBuffer.getID(), 0);
		} else {
			GL30.glFramebufferRenderbuffer(GL30.GL_FRAMEBUFFER, GL30.GL_DEPTH_STENCIL_ATTACHMENT, GL30.GL_RENDERBUFFER, depthStencilRenderbuffer);
		}
		
		linearizeDepthFBO = newFBO(1);
		GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, linearDepthBuffer.getTarget(), linearDepthBuffer.getID(), 0);
		
		// newFBO leaves its FBO bound. The attachment after the write FBO is created therefore
		// lands on the write FBO. The read FBO's color source is attached later, in downsample().
		downsampleNormalReadFBO = newFBO(1);
		downsampleNormalWriteFBO = newFBO(1);
		GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, downsampledNormalBuffer.getTarget(), downsampledNormalBuffer.getID(), 0);
		
		// This read FBO shares linearDepthBuffer and depthBuffer, so one blit copies linear depth
		// together with depth and stencil.
		downsampleDepthReadFBO = newFBO(1);
		GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, linearDepthBuffer.getTarget(), linearDepthBuffer.getID(), 0);
		GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_DEPTH_STENCIL_ATTACHMENT, depthBuffer.getTarget(), depthBuffer.getID(), 0);
		downsampleDepthWriteFBO = newFBO(1);
		GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, downsampledLinearDepthBuffer.getTarget(), downsampledLinearDepthBuffer.getID(), 0);
		GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_DEPTH_STENCIL_ATTACHMENT, downsampledDepthBuffer.getTarget(), downsampledDepthBuffer.getID(), 0);
		
		upsampleFBO = newFBO(1);
		GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, upsampleScoreBuffer.getTarget(), upsampleScoreBuffer.getID(), 0);
		
		decalPassFBO = newFBO(1);
		GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_DEPTH_STENCIL_ATTACHMENT, depthBuffer.getTarget(), depthBuffer.getID(), 0);
	}
	
	/**
	 * Leaves the new FBO bound. The glFramebufferTexture2D calls that follow in initFBOs depend on
	 * this.
	 */
	private int newFBO(int colorAttachments) {
		int fbo = GL30.glGenFramebuffers();
		GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, fbo);
		GL20.glDrawBuffers(drawBuffers[colorAttachments]);
		fbos.add(fbo);
		return fbo;
	}

	/**
	 * The format only matters when the pool is empty. A recycled buffer keeps the format it was
	 * created with. Each new buffer is full size and adds 8 bytes per pixel to the estimate.
	 */
	public RenderableTexture2D reserveBuffer(int format) {
		if(freeBuffers.isEmpty()) {
			RenderableTexture2D buffer = new RenderableTexture2D(width, height, format, depthStencilHack, depthBuffer, depthStencilRenderbuffer);
			textures.add(buffer);
			incVramUsage(width, height, 8);
			return buffer;
		}
		return freeBuffers.remove(freeBuffers.size()-1);
	}
	
	/**
	 * Only the size is checked. A buffer at any other size, such as the pp-sized SSAO buffers, is
	 * rejected with an exception.
	 */
	public void free(RenderableTexture2D buffer) {
		int w = buffer.getWidth();
		int h = buffer.getHeight();
		if(w != width || h != height) {
			throw new IllegalArgumentException("Not a valid buffer to free!");
		}
		freeBuffers.add(buffer);
	}
	
	/**
	 * Each call reserves three fresh buffers and points the geometry, accumulation and decal FBOs
	 * at them. Those FBOs have no color targets until this has run once.
	 */
	public void updateGBuffer() {
		gBuffer0 = reserveBuffer(GL30.GL_RGBA16F);
		gBuffer1 = reserveBuffer(GL30.GL_RGBA16F); //Normals
		
		accumulationBuffer = reserveBuffer(GL30.GL_RGBA16F); //HDR buffer
		
		//Prep attachments
		GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, geometryPassFBO);
		GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, gBuffer0.getTarget(), gBuffer0.getID(), 0);
		GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT1, gBuffer1.getTarget(), gBuffer1.getID(), 0);
		GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT2, accumulationBuffer.getTarget(), accumulationBuffer.getID(), 0);
		
		GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, accumulationPassFBO);
		GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, accumulationBuffer.getTarget(), accumulationBuffer.getID(), 0);

		GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, decalPassFBO);
		// The decal pass writes into gBuffer0 and shares the geometry pass's depth buffer.
		GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, gBuffer0.getTarget(), gBuffer0.getID(), 0);
	}
	
	public void updateTransparencyBuffer() {
		transparencyBuffer = reserveBuffer(GL30.GL_RGBA16F);
	}
	
	//Framebuffer preparers
	public void bindDecalPassFBO() {
		GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, decalPassFBO);
		GL11.glViewport(0,0, width,height);
	}
	public void bindGeometryPassFBO() {
		GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, geometryPassFBO);
		GL11.glViewport(0,0, width,height);
	}
	public void bindAccumulationPassFBO() {
		GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, accumulationPassFBO);
		GL11.glViewport(0,0, width,height);
	}
	public void bindLinearizeDepthFBO() {
		GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, linearizeDepthFBO);
		GL11.glViewport(0,0, width,height);
	}
	public void bindUpsampleFBO() {
		GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, upsampleFBO);
		GL11.glViewport(0,0, width,height);
	}
	
	//Getters
	public Texture2D getGBuffer0() {
		return gBuffer0;
	}
	public Texture2D getGBuffer1() {
		return gBuffer1;
	}

	public RenderableTexture2D getAccumulationBuffer() {
		return accumulationBuffer;
	}
	
	public RenderableTexture2D getTransparencyBuffer() {
		return transparencyBuffer;
	}
	
	/**
	 * Returns the buffer to the pool and nulls the field, so repeated calls do nothing. After this
	 * the getter returns null.
	 */
	public void freeGBuffer0() {
		if(gBuffer0 != null) {
			freeBuffers.add(gBuffer0);
			gBuffer0 = null;
		}
	}
	public void freeGBuffer1() {
		if(gBuffer1 != null) {
			freeBuffers.add(gBuffer1);
			gBuffer1 = null;
		}
	}
	public void freeTransparencyBuffer() {
		if(transparencyBuffer != null) {
			freeBuffers.add(transparencyBuffer);
			transparencyBuffer = null;
		}
	}
	
	public Texture2D getDepthBuffer() {
		return depthBuffer;
	}
	public Texture2D getLinearDepthBuffer() {
		return linearDepthBuffer;
	}
	
	public Texture2D getDownsampledNormalBuffer() {
		return downsampledNormalBuffer;
	}
	public Texture2D getDownsampledDepthBuffer() {
		return downsampledDepthBuffer;
	}
	public Texture2D getDownsampledLinearDepthBuffer() {
		return downsampledLinearDepthBuffer;
	}
	public Texture2D getUpsampleScoreBuffer() {
		return upsampleScoreBuffer;
	}
	
	/**
	 * Created on first use at pp size in R8, at 1 byte per pixel, with downsampledDepthBuffer
	 * passed in. Later calls return the same object.
	 */
	public RenderableTexture2D getSSAOBuffer0() {
		if(ssaoBuffer0 == null) {
			textures.add(ssaoBuffer0 = new RenderableTexture2D(ppWidth, ppHeight, GL30.GL_R8, downsampledDepthBuffer));
			incVramUsage(ppWidth, ppHeight, 1);
		}
		return ssaoBuffer0;
	}
	public RenderableTexture2D getSSAOBuffer1() {
		if(ssaoBuffer1 == null) {
			textures.add(ssaoBuffer1 = new RenderableTexture2D(ppWidth, ppHeight, GL30.GL_R8, downsampledDepthBuffer));
			incVramUsage(ppWidth, ppHeight, 1);
		}
		return ssaoBuffer1;
	}
	
	/**
	 * Created on first use at half size with a full mipmap chain. Every mip level is added to the
	 * estimate.
	 */
	public Texture2D getBloomBuffer0() {
		if(bloomBuffer0 == null) {
			textures.add(bloomBuffer0 = new Texture2D(GL11.GL_TEXTURE_2D, GL30.GL_RGB16F, GL11.GL_UNSIGNED_BYTE, GL11.GL_RGB));
			bloomBuffer0.bind();
			bloomBuffer0.allocate(0, bloomWidth, bloomHeight);
			bloomBuffer0.generateMipmaps();
			incVramUsageMipmaps(bloomWidth, bloomHeight, 8); //For accuracy, not the faster formula
			
			GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL13.GL_CLAMP_TO_BORDER);
			GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL13.GL_CLAMP_TO_BORDER);
			// This buffer samples its mip levels with trilinear filtering. getBloomBuffer1 uses
			// plain linear filtering, which reads only the base level.
			GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR_MIPMAP_LINEAR);
			GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
		}
		return bloomBuffer0;
	}
	public Texture2D getBloomBuffer1() {
		if(bloomBuffer1 == null) {
			textures.add(bloomBuffer1 = new Texture2D(GL11.GL_TEXTURE_2D, GL30.GL_RGB16F, GL11.GL_UNSIGNED_BYTE, GL11.GL_RGB));
			bloomBuffer1.bind();
			bloomBuffer1.allocate(0, bloomWidth, bloomHeight);
			bloomBuffer1.generateMipmaps();
			incVramUsageMipmaps(bloomWidth, bloomHeight, 8);
			
			GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL13.GL_CLAMP_TO_BORDER);
			GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL13.GL_CLAMP_TO_BORDER);
			GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
			GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
		}
		return bloomBuffer1;
	}
	
	private void incVramUsage(int width, int height, int bpp) {
		memoryUsage += width * height * bpp;
		printVramUsage();
	}
	
	/**
	 * Adds each mip level until both sides reach 1, then adds the final 1x1 level. For 960x540 the
	 * levels are 960x540, 480x270, 240x135, 120x67, 60x33, 30x16, 15x8, 7x4, 3x2 and 1x1. Math.max
	 * keeps a side that has reached 1 at 1 while the other side keeps halving.
	 */
	private void incVramUsageMipmaps(int width, int height, int bpp) {
		while(width > 1 || height > 1) {
			incVramUsage(width, height, bpp);
			width = Math.max(1, width/2);
			height = Math.max(1, height/2);
		}
		incVramUsage(width, height, bpp);
	}
	
	public void printVramUsage() {
	}
	public int getVramUsage() {
		return memoryUsage;
	}
	
	public int getWidth() {
		return width;
	}
	public int getHeight() {
		return height;
	}
	public int getBloomWidth() {
		return bloomWidth;
	}
	public int getBloomHeight() {
		return bloomHeight;
	}
	public int getPPWidth() {
		return ppWidth;
	}
	public int getPPHeight() {
		return ppHeight;
	}
	
	/**
	 * Only needed with the hack: it copies the geometry pass's depth and stencil into the
	 * accumulation FBO's renderbuffer. Otherwise both FBOs already share depthBuffer.
	 */
	public void blitDepth() {
		if(depthStencilHack) {
			GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, geometryPassFBO);
			GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, accumulationPassFBO);
			GL30.glBlitFramebuffer(0,0,width,height, 0,0,width,height,
					GL11.GL_DEPTH_BUFFER_BIT | GL11.GL_STENCIL_BUFFER_BIT,
					GL11.GL_NEAREST);
		}
	}
	
	/**
	 * gBuffer1 is attached again on every call because updateGBuffer may have swapped it. It must
	 * not be null, so call this before freeGBuffer1(). Both blits shrink full size to pp size with
	 * NEAREST, which GL requires for depth and stencil blits. For example, 1920x1080 to 960x540
	 * keeps one source pixel for each destination pixel.
	 */
	public void downsample() {
		//Downsample normals
		GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, downsampleNormalReadFBO);
		GL30.glFramebufferTexture2D(GL30.GL_READ_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, gBuffer1.getTarget(), gBuffer1.getID(), 0);
		GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, downsampleNormalWriteFBO);
		//Nearest neighbor interpolation
		GL30.glBlitFramebuffer(0,0,width,height, 0,0,ppWidth,ppHeight,
				GL11.GL_COLOR_BUFFER_BIT,
				GL11.GL_NEAREST);
		
		//Downsample linear depth, depth and stencil
		GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, downsampleDepthReadFBO);
		GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, downsampleDepthWriteFBO);
		//Nearest neighbor interpolation
		GL30.glBlitFramebuffer(0,0,width,height, 0,0,ppWidth,ppHeight,
				GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT | GL11.GL_STENCIL_BUFFER_BIT,
				GL11.GL_NEAREST);

		//Reset bound FBOs
		GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, 0);
		GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, 0);
	}
	
	/**
	 * Deletes every tracked texture, including pooled and lazily created ones, then every FBO,
	 * then the renderbuffer if the hack is on. The getters still return the deleted objects
	 * afterwards.
	 */
	public void dispose() {
		for(int i = 0; i < textures.size(); i++) {
			textures.get(i).delete();
		}
		textures.clear();

		for(int i = 0; i < fbos.size(); i++) {
			GL30.glDeleteFramebuffers(fbos.get(i));
		}
		fbos.clear();
		
		if(depthStencilHack) {
			GL30.glDeleteRenderbuffers(depthStencilRenderbuffer);
		}
	}
}
