/*
 * Selects which of four highlight sprites setFocus shows and moves.
 */
package jp.co.sellenix.advsys.advconfig.settings;

enum FocusType
{
  FORCUS_TWOSELECT,  FORCUS_FOURSELECT,  FORCUS_BAR,  FORCUS_CLOSE;
  
  private FocusType() {}
}
