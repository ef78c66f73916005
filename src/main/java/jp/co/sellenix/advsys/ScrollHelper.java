/*
 * Turns drag positions into a scroll offset for target and can fade the layers that target marks
 * in cgUsage. drag scales each move by 0.8, drops jumps that are too large, reverts a step that
 * leaves the allowed range, and passes the offsets on as ints.
 */
package jp.co.sellenix.advsys;

final class ScrollHelper
{
	final AdvMachine owner;
	AdvMachine target;

	int minX;
	int minY;
	int maxX;
	int maxY;
	int width;
	int height;

	float offsetX;
	float offsetY;

	float lastX;
	float lastY;

	boolean invertX;
	boolean invertY;

	public ScrollHelper(AdvMachine ownerMachine, AdvMachine targetMachine) {
		owner = ownerMachine;
		target = null;

		target = targetMachine;
		// minX and minY are not set here and stay at Java's default of 0.
		maxX = maxY = width = height = 0;
		offsetX = offsetY = 0;
		lastX = lastY = 0;
		invertX = invertY = false;
	}

	public final void refresh()
	{
		target.releaseCgTextures();
	}

	public final void fadeLayers(float alpha)
	{
		// 対象レイヤーを有効にしてアルファを設定
		for (int i =   0; i < owner.renderStates.length; ++i) {
			// Only indexes whose cgUsage value has bit 4 set are changed; alpha 0.5 gives a layer
			// alpha of (int)127.5, which is 127.
			if ((target.cgUsage.valueAt(i) & 4) != 0) {
				LayerState s = owner.renderStates[i].front;
				if (s != null && s.renderTarget != null && s.visible) {
					s.renderTarget.setEnabled(true);
					s.renderTarget.setAlpha((int)(255 * alpha));
				}
			}
		}
	}

	public final void drag(float toX, float toY) {
		// ドラッグ量を絞る
		float dragX = (toX - lastX) * 0.8f;
		float dragY = (toY - lastY) * 0.8f;
		if ((dragX > 100.0f || dragX < -100.0f)
				|| (dragY > 100.0f || dragY < -100.0f)) {
			// 無視(次のドラッグはこの位置から測る)
			lastX = toX;
			lastY = toY;
		} else {
			// Inverted X must stay at or below both minX and 0, and plain Y must stay between minY
			// and -maxY; each bound check that fails adds the step back.
			if (invertX) {
				offsetX -= dragX;
				if (offsetX > minX) {
					// Over scrolling measures!
					offsetX += dragX;
				}
				if (0.0f < offsetX) {
					// Over scrolling measures!
					offsetX += dragX;
				}
			} else {
				offsetX += dragX;
				if (offsetX > maxX) {
					// Over scrolling measures!
					offsetX -= dragX;
				}
				if (minX > offsetX) {
					// Over scrolling measures!
					offsetX -= dragX;
				}
			}
			if (invertY) {
				offsetY -= dragY;
				if (offsetY > minY) {
					// Over scrolling measures!
					offsetY += dragY;
				}
				if (0.0f < offsetY) {
					// Over scrolling measures!
					offsetY += dragY;
				}
			} else {
				offsetY += dragY;
				if (offsetY > -maxY) {
					// Over scrolling measures!
					offsetY -= dragY;
				}
				if (minY > offsetY) {
					// Over scrolling measures!
					offsetY -= dragY;
				}
			}
			// The offset is truncated to int before it is passed on.
			target.saveGame((int)offsetX, (int)offsetY);
			lastX = toX;
			lastY = toY;
		}
	}
}
