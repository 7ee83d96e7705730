/*
 * Holds the JBullet worlds in static fields, so every PhysicsWorld instance shares them. Two
 * discrete dynamics worlds share one dispatcher, broadphase and solver. Only dynamicsWorld is
 * stepped; dynamicsWorldAll lists the bodies that player-collision ray tests should see. Two
 * collision-only worlds hold static geometry, one for player collision and one for world
 * collision, and both are only ray-tested here. setupPhysicsWorld must run before bodies are
 * added: addDynamicBody ignores bodies until then, and the static adders need the worlds to exist.
 * tick steps the simulation and then ticks every registered PhysicsObject.
 */
package engine.game.physics;

import com.bulletphysics.collision.broadphase.AxisSweep3;
import com.bulletphysics.collision.dispatch.CollisionConfiguration;
import com.bulletphysics.collision.dispatch.CollisionDispatcher;
import com.bulletphysics.collision.dispatch.CollisionWorld;
import com.bulletphysics.collision.dispatch.DefaultCollisionConfiguration;
import com.bulletphysics.collision.shapes.BvhTriangleMeshShape;
import com.bulletphysics.collision.shapes.CollisionShape;
import com.bulletphysics.collision.shapes.IndexedMesh;
import com.bulletphysics.collision.shapes.TriangleIndexVertexArray;
import com.bulletphysics.dynamics.DiscreteDynamicsWorld;
import com.bulletphysics.dynamics.DynamicsWorld;
import com.bulletphysics.dynamics.RigidBody;
import com.bulletphysics.dynamics.RigidBodyConstructionInfo;
import com.bulletphysics.dynamics.constraintsolver.ConstraintSolver;
import com.bulletphysics.dynamics.constraintsolver.SequentialImpulseConstraintSolver;
import com.bulletphysics.linearmath.DefaultMotionState;
import com.bulletphysics.linearmath.Transform;

import engine.game.GameEngine;
import engine.rendering.mesh.BufferedMesh;
import engine.rendering.mesh.Vertex;
import engine.sys.CVarSystem;
import engine.sys.SysConsole;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.vecmath.Matrix4f;
import javax.vecmath.Quat4f;
import javax.vecmath.Vector3f;

public class PhysicsWorld {

    /**
     * The only world stepped by tick.
     */
    public static DynamicsWorld dynamicsWorld;
    /**
     * Never stepped in this code; rayTestClosestAll queries it.
     */
    public static DynamicsWorld dynamicsWorldAll;

    public static CollisionWorld dynamicsWorldStaticPlayer;
    public static CollisionWorld dynamicsWorldStaticWorld;

    /**
     * Synchronized list of registered objects. Loops elsewhere iterate over snapshots or guard
     * indexes, because destroy and remove shrink it.
     */
    private static List<PhysicsObject> objects = Collections.synchronizedList(new ArrayList<>());

    /**
     * Overwritten by each createRigidBodyFromMesh call with new buffers. Earlier shapes keep
     * theirs through their IndexedMesh.
     */
    private static ByteBuffer gVertices;
    private static ByteBuffer gIndices;

    /**
     * On a rebuild, the existing objects are destroyed from the end, because each destroy removes
     * its entry. The size check skips indexes that an earlier destroy already removed. The clear
     * drops anything left, and then new worlds replace the old ones.
     */
    public void setupPhysicsWorld() {
        if (dynamicsWorld != null) {
            for (int i = objects.size() - 1; i >= 0; i--) {
                if (i < objects.size()) {
                    objects.get(i).destroy();
                }
            }
            objects.clear();
        }
        createDynamicsWorld();
    }

    /**
     * A copy, so callers can iterate while objects are added or removed.
     */
    public PhysicsObject[] getObjects() {
        return objects.toArray(new PhysicsObject[0]);
    }

    private void createDynamicsWorld() {
        CollisionConfiguration collisionConfiguration = new DefaultCollisionConfiguration();

        CollisionDispatcher dispatcher = new CollisionDispatcher(collisionConfiguration);

        ConstraintSolver solver = new SequentialImpulseConstraintSolver();

        Vector3f worldMin = new Vector3f(-1000f, -1000f, -1000f);
        Vector3f worldMax = new Vector3f(1000f, 1000f, 1000f);
        // The broadphase covers -1000 to 1000 on each axis, and both dynamics worlds share this
        // one instance.
        AxisSweep3 sweepBP = new AxisSweep3(worldMin, worldMax);
        dynamicsWorld = new DiscreteDynamicsWorld(dispatcher, sweepBP, solver, collisionConfiguration);
        dynamicsWorldAll = new DiscreteDynamicsWorld(dispatcher, sweepBP, solver, collisionConfiguration);

        // Each static world gets its own broadphase and no dispatcher; this code only runs ray
        // tests on them.
        dynamicsWorldStaticPlayer =
                new CollisionWorld(null, new AxisSweep3(worldMin, worldMax), new DefaultCollisionConfiguration());
        dynamicsWorldStaticWorld =
                new CollisionWorld(null, new AxisSweep3(worldMin, worldMax), new DefaultCollisionConfiguration());
    }

    public void tick() {
        if (dynamicsWorld == null || dynamicsWorldAll == null) {
            return;
        }

        // Gravity points along negative Z and is read from the cvar every tick, so a change
        // applies on the next step.
        dynamicsWorld.setGravity(new Vector3f(0, 0, -CVarSystem.g_gravity.getFloatValue()));
        dynamicsWorldAll.setGravity(new Vector3f(0, 0, -CVarSystem.g_gravity.getFloatValue()));

        // Fixed step of one tick, for example about 0.0167 when tps is 60. Passing 0 sub-steps
        // makes Bullet advance by dt directly, with no interpolation.
        float dt = 1.0f / (float) GameEngine.tps;
        try {
            dynamicsWorld.stepSimulation(dt, 0);
        } catch (Exception e) {
            e.printStackTrace();

            SysConsole.warning(e.getClass() + " when stepping physics!");
        }

        for (PhysicsObject obj: getObjects()) {
            obj.tick();
        }

    }

    /**
     * Defaults: restitution 0.1, friction 0.7, angular damping 0.25.
     */
    public RigidBody createRigidBody(float mass, CollisionShape shape) {
        return createRigidBody(mass, 0.1f, 0.7f, 0.25f, shape);
    }

    public RigidBody createRigidBody(float mass, float restitution, float friction, float angularDamping, CollisionShape shape) {

        // rigidbody is dynamic if and only if mass is non zero, otherwise static
        Transform DEFAULT_TRANSFORM =
                new Transform(new Matrix4f(new Quat4f(0, 0, 0, 1), new Vector3f(), 1.0f));
        return localCreateRigidBody(mass, restitution, friction, angularDamping, DEFAULT_TRANSFORM, shape);
    }

    /**
     * The object is listed at most once. A body with normal false is only listed and ticked, not
     * added to any world, and canCollideWithPlayer only matters when normal is true.
     */
    public void addDynamicBody(PhysicsObject obj, boolean canCollideWithPlayer, boolean normal) {
        if (dynamicsWorld == null || dynamicsWorldAll == null) {
            return;
        }

        synchronized (objects) {
            if (!objects.contains(obj)) {
                objects.add(obj);
            }
        }

        RigidBody body = obj.getBody();
        if (normal) {
            synchronized (dynamicsWorld) {
                dynamicsWorld.addRigidBody(body);
            }

            if (canCollideWithPlayer) {
                synchronized (dynamicsWorldAll) {
                    // both worlds share one broadphase: the body keeps dynamicsWorld's single proxy
                    dynamicsWorldAll.getCollisionObjectArray().add(body);
                }
            }
        }
    }

    /**
     * Puts the same body into both static worlds, so both kinds of ray test see it.
     */
    public void addStaticCollision(PhysicsObject body) {
        addStaticPlayerCollision(body);
        addStaticWorldCollision(body);
    }

    public void addStaticPlayerCollision(PhysicsObject body) {
        // Needs setupPhysicsWorld first; before that this world is null.
        dynamicsWorldStaticPlayer.addCollisionObject(body.body);
    }

    public void addStaticWorldCollision(PhysicsObject body) {
        dynamicsWorldStaticWorld.addCollisionObject(body.body);
    }

    /**
     * Order: unlist the object, take it out of both dynamics worlds, then null the body so
     * PhysicsObject accessors fall back to defaults.
     */
    public void remove(PhysicsObject physicsObject) {
        synchronized (objects) {
            objects.remove(physicsObject);
        }

        synchronized (dynamicsWorld) {
            removePhysicsObjectFromWorld(dynamicsWorld, physicsObject);
        }

        synchronized (dynamicsWorldAll) {
            removePhysicsObjectFromWorld(dynamicsWorldAll, physicsObject);
        }

        physicsObject.body = null;
    }

    private void removePhysicsObjectFromWorld(DynamicsWorld world, PhysicsObject physicsObject) {
        RigidBody body = physicsObject.body;
        if (body != null) {
            // static map bodies hold a handle in a static collision world's broadphase; they go with the world
            if (!body.isStaticObject()) world.removeRigidBody(body);
            body.destroy();
        }
    }

    public DynamicsWorld getDynamicsWorld() {
        return dynamicsWorld;
    }

    /**
     * Scales the caller's direction vector in place. The ray reaches 1024 times its length, for
     * example 1024 units for a unit vector. With no world, the callback comes back with no hit.
     */
    public CollisionWorld.ClosestRayResultCallback rayTestClosestAll(org.lwjgl.util.vector.Vector3f origin,
            org.lwjgl.util.vector.Vector3f direction) {
        direction.scale(1024);

        Vector3f from = new Vector3f(origin.x, origin.y, origin.z);
        Vector3f to = new Vector3f(origin.x + direction.x, origin.y + direction.y, origin.z + direction.z);

        CollisionWorld.RayResultCallback callback = new CollisionWorld.ClosestRayResultCallback(from, to);

        if (dynamicsWorldAll == null) {
            return (CollisionWorld.ClosestRayResultCallback) callback;
        }

        dynamicsWorldAll.rayTest(from, to, callback);
        return (CollisionWorld.ClosestRayResultCallback) callback;
    }

    public CollisionWorld.ClosestRayResultCallback rayTestClosestWorld(org.lwjgl.util.vector.Vector3f origin,
            org.lwjgl.util.vector.Vector3f direction, boolean playerCollision) {
        // playerCollision picks the player static world; otherwise the world-collision one is
        // used.
        CollisionWorld wrld = dynamicsWorldStaticPlayer;
        if (!playerCollision) wrld = dynamicsWorldStaticWorld;

        direction.scale(1024);

        Vector3f from = new Vector3f(origin.x, origin.y, origin.z);
        Vector3f to = new Vector3f(origin.x + direction.x, origin.y + direction.y, origin.z + direction.z);

        CollisionWorld.RayResultCallback callback = new CollisionWorld.ClosestRayResultCallback(from, to);

        if (wrld == null) {
            return (CollisionWorld.ClosestRayResultCallback) callback;
        }

        wrld.rayTest(from, to, callback);
        return (CollisionWorld.ClosestRayResultCallback) callback;
    }

    /**
     * Every three consecutive vertices form one triangle, indexed 0 to n-1 in order, so no
     * vertices are shared. Example: 9 vertices give 3 triangles with indices 0 to 8. Vertices
     * beyond a multiple of three are written but used by no triangle. The vertex array must not be
     * longer than getSize(), or the puts overflow the buffers.
     */
    public static RigidBody createRigidBodyFromMesh(BufferedMesh source, int mass) {
        int totalVerts = source.getSize();
        int totalTris = totalVerts / 3;
        // Three 4-byte floats per vertex and three 4-byte ints per triangle, in native order for
        // Bullet.
        gVertices = ByteBuffer.allocateDirect(totalVerts * 3 * 4).order(ByteOrder.nativeOrder());
        gIndices = ByteBuffer.allocateDirect(totalTris * 3 * 4).order(ByteOrder.nativeOrder());

        Vertex[] vertices = source.getVertices();

        for (int i = 0; i < vertices.length; i++) {
            Vertex vertex = vertices[i];

            float[] pos = vertex.getXYZ();
            gVertices.putFloat(pos[0]);
            gVertices.putFloat(pos[1]);
            gVertices.putFloat(pos[2]);
            gIndices.putInt(i);
        }
        // Rewound so Bullet reads both buffers from the start.
        gVertices.rewind();
        gIndices.rewind();

        IndexedMesh indexedMesh = new IndexedMesh();
        indexedMesh.numVertices = totalVerts;
        indexedMesh.vertexBase = gVertices;
        indexedMesh.vertexStride = 3 * 4;
        indexedMesh.numTriangles = totalTris;
        indexedMesh.triangleIndexBase = gIndices;
        indexedMesh.triangleIndexStride = 3 * 4;

        TriangleIndexVertexArray vertArray = new TriangleIndexVertexArray();
        vertArray.addIndexedMesh(indexedMesh);

        // The false argument turns off quantized AABB compression for the BVH.
        CollisionShape groundShape = new BvhTriangleMeshShape(vertArray, false);

        // Mesh bodies use restitution 0.2, friction 0.7, no angular damping and an identity
        // transform.
        return localCreateRigidBody(mass, 0.2f, 0.7f, 0.0f,
                new Transform(new Matrix4f(new Quat4f(0, 0, 0, 1),
                        new Vector3f(0, 0, 0), 1.0f)),
                groundShape);
    }

    private static RigidBody localCreateRigidBody(float mass, float restitution, float friction, float angularDamping,
            Transform startTransform, CollisionShape shape) {
        // A mass of zero makes a static body with zero inertia; any other mass lets the shape
        // compute its inertia.
        boolean isDynamic = (mass != 0f);

        Vector3f localInertia = new Vector3f(0, 0, 0);
        if (isDynamic) {
            shape.calculateLocalInertia(mass, localInertia);
        }

        DefaultMotionState myMotionState = new DefaultMotionState(startTransform);

        RigidBodyConstructionInfo cInfo = new RigidBodyConstructionInfo(mass, myMotionState, shape, localInertia);
        cInfo.restitution = restitution;
        cInfo.friction = friction;
        cInfo.angularDamping = angularDamping;

        return new RigidBody(cInfo);
    }

    /**
     * Searches from the newest entry back and returns null for a null argument or when no object
     * owns the body.
     */
    public PhysicsObject findObject(RigidBody collisionObject) {
        if (collisionObject == null) {
            return null;
        }

        for (int i = objects.size() - 1; i >= 0; i--) {
            // the list may shrink while iterating
            if (i > objects.size() - 1) {
                continue;
            }

            PhysicsObject o = objects.get(i);
            if (o.getBody().equals(collisionObject)) {
                return o;
            }
        }
        return null;
    }
}
