/*
 * Reuses recycled objects before calling create; recycle resets an object and stores it, with no
 * limit.
 */
package engine.rendering.etc;

public abstract class Pool<E extends Poolable>
{
	private FastArrayList<E> pool;

	public Pool()
	{
		pool = new FastArrayList<>();
	}

	public E get()
	{
		if (pool.isEmpty())
		{
			return create();
		}
		return pool.remove();
	}

	protected abstract E create();
	
	public void recycle(E poolable)
	{
		poolable.reset();
		pool.add(poolable);
	}
}
