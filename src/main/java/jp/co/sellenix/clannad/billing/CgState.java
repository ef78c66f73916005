/*
 * Steps of CgSequence.execute3's outer loop: LOAD_INIT leads to CG_VIEWMODE, which finishes the
 * run.
 */
package jp.co.sellenix.clannad.billing;

enum CgState {
	LOAD_INIT,
	CG_VIEWMODE,
	CG_NEXT,
	RETRUN,
}
