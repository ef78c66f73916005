/*
 * Holds one cell's vertex count and byte offsets into a WaveSprite's shared buffer.
 */
package jp.co.sellenix.androidlib.graphics;

final class VertexRange
{
	final WaveSprite owner;
	int vertexCount;
	int vertexOffset;
	int colorOffset;
	int texCoordOffset;

	VertexRange(WaveSprite owner)
	{
		this.owner = owner;
	}
}
