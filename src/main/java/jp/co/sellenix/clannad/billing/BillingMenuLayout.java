/*
 * Builds a disabled, fully opaque 77×21 sprite at (85,180) from the host's sprite 3, using
 * host.getFlags() minus two as the texture argument (5 gives 3).
 */
package jp.co.sellenix.clannad.billing;

import jp.co.sellenix.clannad.sprite.ImageSprite;

final class BillingMenuLayout extends ImageSprite {
    final MusicModeScene host;
	final int lastRow;
	final int prevRow;
	
	public BillingMenuLayout(MusicModeScene host) {
		super();
		this.host = host;
		lastRow = host.getFlags() - 1;
		prevRow = lastRow - 1;
		image = host.spriteSheet.sprites[3];
		image.setTexture(host.spriteSheet.textures[1], prevRow);
		image.setPosition(85, 180);
		image.setClip(421, 361, 77, 21);		
		image.setSize(77, 21);
		image.setAlpha(255);
		image.setEnabled(false);
		rebase();
	}
}
