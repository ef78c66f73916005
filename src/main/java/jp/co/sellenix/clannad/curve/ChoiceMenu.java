/*
 * Runs a choice menu as a blocking task. resetState lays out one box and one text label per
 * choice, fades them in, and waits for a pick through the ButtonNavigator while a highlight sprite
 * pulses behind the current row. It then fades out the other rows before the chosen one. The pick
 * is stored one-based through setCurrentIndex, with 0 meaning nothing was chosen, and getIndex
 * turns it back into a zero-based row. initPointer must run before resetState, because resetState
 * calls the CursorController without a null check; canSelect draws that cursor.
 */
package jp.co.sellenix.clannad.curve;

import jp.co.sellenix.advsys.choice.Choice;
import jp.co.sellenix.advsys.choice.ChoiceTask;
import jp.co.sellenix.advsys.save.SaveData;
import jp.co.sellenix.advsys.save.SystemSettings;
import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.TextArea;
import jp.co.sellenix.androidlib.graphics.Texture;
import jp.co.sellenix.androidlib.util.ButtonNavigator;
import jp.co.sellenix.androidlib.util.CursorController;

public final class ChoiceMenu extends ChoiceTask
{

	/**
	 * Read again on every pass of the wait loop, so a change to the color settings shows while the
	 * menu is open.
	 */
	private SystemSettings config;

	private Texture frameTexture;

	/**
	 * Holds one region per row, each linked to its neighbouring rows; resetState builds a new one
	 * on each run.
	 */
	ButtonNavigator highlight;

	/**
	 * Stays null until initPointer; of the methods here, only canSelect allows for null.
	 */
	CursorController pointer;

	public ChoiceMenu()
	{
		highlight = null;
		pointer = null;
		config = SaveData.getInstance().settings;
		frameTexture = new Texture();
	}

	@Override
	protected final void resetState()
	{
		// The task's flags value is the base draw layer: boxes use it, labels one below it, and
		// the highlight three below, which is the same layer canSelect draws the cursor on.
		int baseLayer = getFlags();
		// Boxes take 80% of the design width and are centered: a width of 800 gives boxWidth 640
		// and boxX 80.
		int boxWidth = (int)((float)AppState.viewport.getDesignWidth() * 0.8F);
		int boxX = (AppState.viewport.getDesignWidth() - boxWidth) / 2;
		int boxY = (int)(1.0F * (float)AppState.viewport.getDesignHeight()) / 2;
		int choiceCount = getChoiceCount();
		Sprite boxes[] = new Sprite[choiceCount];
		TextArea labels[] = new TextArea[choiceCount];
		Sprite spinSprite = new Sprite();
		Sprite spinOverlay = new Sprite();
		Sprite cursor = new Sprite();
		// Each row takes a 110-pixel pitch, made of a 56-pixel box and a 54-pixel gap.
		int boxHeight = 56;
		int gap = 110 - boxHeight;
		int index;
		highlight = new ButtonNavigator();
		highlight.clear();
		pointer.clear();
		index = 0;
		int selected = -1;
		try
		{
			// Top of the first box: half the stack height above the middle, plus half a box. With
			// a height of 480 and three choices, 240 - 165 + 28 gives 103, and the next rows sit
			// at 213 and 323.
			int currentY = (boxY - (choiceCount * 110) / 2) + (boxHeight >> 1);
			int startY = currentY;
			int lastIdx = choiceCount - 1;
			// prev trails i by one and starts at the last index, so row 0 links back to the final
			// row, while next wraps to 0 after the last row; three choices form the ring 0-1-2-0.
			for(int prev = lastIdx, i = 0; i < choiceCount; prev = i++)
			{
				Choice choice = getChoice(i);
				boxes[i] = new Sprite();
				Sprite box;
				TextArea label;
				box = boxes[i];
				box.initSize(boxWidth, boxHeight, baseLayer);
				box.setColor(config.reserved, config.optionFlags, config.optionMode);
				// Boxes start invisible; the fade-in below raises their alpha.
				box.setAlpha(0);
				box.setPosition(boxX, currentY);
				
				label = new TextArea(28, boxX + 8, currentY + 10, boxWidth - 8, boxHeight - 10);
				labels[i] = label;
				label.setText(choice.text);
				int rgb[];
				// Enabled choices are orange only while windowHidden is set; otherwise every label
				// is white.
				if(config.windowHidden && choice.enabled)
					rgb = SystemSettings.ORANGE_RGB;
				else
					rgb = SystemSettings.WHITE_RGB;
				label.setColor(rgb[0], rgb[1], rgb[2]);
				label.setPriority(baseLayer - 1);
				
				int next = i + 1;
				if(next >= choiceCount)
					next = 0;
				
				highlight.addRegion(boxX, currentY, boxWidth, boxHeight, prev, next, -1, -1);
				// Each pointer anchor sits 15 pixels left of its box, on the box's bottom edge,
				// and shares the row index that pointer.select uses later.
				pointer.addPoint(boxX - 15, currentY + boxHeight);
				
				currentY += gap + boxHeight;
			}

			cursor.initSize(boxWidth, boxHeight, baseLayer - 3);
			cursor.setColor(255, 255, 255);
			cursor.setPosition(boxX, currentY);
			cursor.setAlpha(0);
			cursor.setEnabled(true);
			int step = AppState.fpsToFrameCount(300);
			int frame = 0;
			// Frames advance only when the task is not stalled, and the loop includes frame ==
			// step, so the last frame reaches alpha 255.
			while(frame <= step && canRun())
			{
				yieldNow();
				if(!isStalled())
				{
					int fadeAlpha = (int)((frame * 255 / step) * 1.0F);
					// Box alpha is scaled by optionLevel while the text goes fully opaque; at the
					// halfway frame, with optionLevel 128, the box alpha is 127 * 128 / 255 = 63.
					int maxAlpha = fadeAlpha * config.optionLevel / 255;
					
					for(int n = 0; n < choiceCount; n++)
					{
						Sprite fadeBox = boxes[n];
						TextArea fadeLabel = labels[n];
						fadeBox.setAlpha(maxAlpha);
						fadeBox.onUpdate();
						fadeBox.setEnabled(true);
						fadeLabel.setAllCharAlpha(fadeAlpha);
						fadeLabel.setEnabled(true);
					}
					frame++;
				}
			}

			AppState.fpsToFrameCount(500);
			int cycle;
			cycle = 0;
			while(true)
			{
				if(canRun())
				{
					// Colors are applied again on every pass, so changes to windowHidden or to the
					// box color show at once.
					for(int pass = 0; pass < choiceCount; pass++)
					{
						Choice current = getChoice(pass);
						int colorRgb[];
						if(config.windowHidden && current.enabled)
							colorRgb = SystemSettings.ORANGE_RGB;
						else
							colorRgb = SystemSettings.WHITE_RGB;
						labels[pass].setColor(colorRgb[0], colorRgb[1], colorRgb[2]);
						boxes[pass].setColor(config.reserved, config.optionFlags, config.optionMode);
					}

					// cycle wraps after 180; at 12 degrees a step, one full pulse takes 30 cycles.
					cycle++;
					if(cycle > 180)
						cycle = 0;
					yieldNow();
					
					selected = highlight.getSelected();
					if(selected != -1)
					{
						// Pulse the cursor alpha between 0 and 64.
						int glow = (int)(32D * Math.sin(Math.toRadians(12F * (float)cycle)));
						int alpha = 32 + glow;
						// Rows are 110 pixels apart from startY, so the highlight lands on the
						// selected box.
						cursor.setPosition(boxX, startY + selected * 110);
						cursor.setAlpha(alpha);
						Math.sin(Math.toRadians(12F * (float)cycle));
						pointer.select(selected);
					}
					
					// Until a selection is confirmed, input and the pointer are polled and the
					// loop repeats. The break is reached on confirmation or when the task can no
					// longer run, and in the latter case selected stays -1.
					if(!highlight.hasSelection())
					{
						highlight.updateInput();
						pointer.update();
						continue;
					}
					// The stored index is one-based, so 0 means no choice.
					setCurrentIndex(selected + 1);
					cursor.setEnabled(false);
					pointer.select(-1);
				} else
				{
					selected = -1;
				}
				break;
			}
			
			// Fades out the rows that were not chosen; the chosen row keeps its alpha. When
			// selected is -1, every row fades.
			int fadeOutSteps = AppState.fpsToFrameCount(200);
			int t = 0;
			while(t <= fadeOutSteps && canRun())
			{
				yieldNow();
				if(!isStalled())
				{
					// The fade-in ramp reversed: t = 0 gives 255, and t = fadeOutSteps gives 0.
					int globalAlpha = 255 - (int)((t * 255 / fadeOutSteps) * 1.0F);
					int alphaVal = globalAlpha * config.optionLevel / 255;
					for(int pass = 0; pass < choiceCount; pass++)
						if(selected == pass)
						{
							// The spin sprites turn by 4 each frame and fade in as the other rows
							// fade out.
							spinSprite.setRotation(spinSprite.getRotation() + 4);
							spinSprite.setAlpha(255 - globalAlpha);
							spinSprite.onUpdate();
							spinOverlay.setRotation(spinOverlay.getRotation() + 4);
							spinOverlay.setAlpha(255 - globalAlpha);
							spinOverlay.onUpdate();
						} else
						{
							Sprite otherBox = boxes[pass];
							TextArea otherLabel = labels[pass];
							otherBox.setAlpha(alphaVal);
							otherBox.onUpdate();
							otherLabel.setAllCharAlpha(globalAlpha);
						}
					t++;
				}
			}
			
			// The chosen row fades only after the others are gone; a selection of -1 skips this
			// step.
			if(selected >= 0 && selected < boxes.length)
			{
				int fadeFrame = 0;
				while(fadeFrame <= fadeOutSteps && canRun())
				{
					yieldNow();
					if(!isStalled())
					{
						int textAlpha = 255 - (int)((fadeFrame * 255 / fadeOutSteps) * 1.0F);
						int boxAlpha = textAlpha * config.optionLevel / 255;
						Sprite selectedBox = boxes[selected];
						TextArea selectedLabel = labels[selected];
						selectedBox.setAlpha(boxAlpha);
						selectedBox.onUpdate();
						selectedLabel.setAllCharAlpha(textAlpha);
						fadeFrame++;
					}
				}
			}
		}
		finally
		{
			// Runs even when the task stops partway. It releases every box and label and the
			// highlight sprite, clears the navigator regions and drops the pointer selection.
			for(; index < choiceCount; index++)
			{
				Sprite box = boxes[index];
				TextArea label = labels[index];
				box.release();
				label.release();
			}

			cursor.release();
			highlight.clear();
			pointer.select(-1);
		}
		// Stored again after cleanup, so a menu that ends without a pick leaves index 0, which
		// getIndex reports as -1.
		setCurrentIndex(selected + 1);
	}

	@Override
	public final int getIndex()
	{
		// Undoes the one-based storage: a stored 0 comes back as -1, and a stored 2 as row 1.
		return super.getIndex() - 1;
	}

	public final void initPointer()
	{
		// The cursor is created and loaded only once; later calls keep the existing one.
		if(pointer == null)
		{
			pointer = new CursorController();
			pointer.loadCursor();
		}
	}

	public final boolean canSelect()
	{
		// Draws the cursor on the highlight's layer (flags - 3) and returns the result of the
		// draw; with no pointer it returns true.
		int drawLayer = getFlags();
		boolean flag;
		if(pointer != null)
			flag = pointer.drawCursor(drawLayer - 3);
		else
			flag = true;
		return flag;
	}
}
