package jp.co.sellenix.androidlib;

/**
 * RGB565 の EGLConfig を選択する。深度バッファは 16 ビットか無し
 *
 */
final class SimpleConfigChooser extends ComponentSizeChooser {

	public SimpleConfigChooser (final boolean withDepthBuffer) {
		super(5, 6, 5, 0, withDepthBuffer ? 16 : 0);
	}
}
