/*
 * Receives a Link either to release it or to close it.
 */
package tech.ixnolio.cache;

interface EventListener {

	/**
	 * 释放链接
	 */
	public void release(Link link);

	/**
	 * 异常关闭
	 */
	public void close(Link link);
}
