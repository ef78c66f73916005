/*
 * Holds a prompt and up to four choice labels with their result strings, and writes or reads them
 * as one fixed record through Data streams. The record is an int dirty flag, the prompt, then four
 * choice/result UTF pairs. save turns null into an empty string and load turns empty strings back
 * into null, so both methods must keep the same field order.
 */
package jp.co.sellenix.advsys;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

final class ChoiceSet {
	public String prompt;
	public String[] choices;
	public String[] results;
	public boolean dirty;
	
	public ChoiceSet() {
		this.choices = new String[4];
		this.results = new String[4];
		this.reset();
	}
	
	/**
	 * With a null stream nothing is written, yet the same constant is returned either way.
	 */
	public final int save(DataOutputStream stream_output) {
		if(stream_output != null) {
			try {
				stream_output.writeInt(this.dirty ? 1 : 0);
				stream_output.writeUTF((this.prompt == null) ? "" : this.prompt);
				
				for(int i=0; i < 4; i++) {
					String choice = this.choices[i];
					String result = this.results[i];
					stream_output.writeUTF((choice == null) ? "" : choice);
					stream_output.writeUTF((result == null) ? "" : result);
				}
			}
			catch(IOException e) {
				e.printStackTrace();
			}
		}
		
		return 0x0484;
	}

	public final void reset() {
		this.dirty = false;
		this.prompt = "";
		
		for(int i=0; i < this.choices.length; i++) {
			this.choices[i] = null;
			this.results[i] = null;
		}
	}
	
	/**
	 * no is 1-based (1 to 4); any other value returns false and changes nothing. An empty choice
	 * keeps the old label. A non-empty response is appended to the existing result and marks the
	 * set dirty: for example, responses "ab" then "c" for choice 2 leave results[1] as "abc".
	 */
	public final boolean setChoice(int no, String choice, String response) {
		if((no > 0) && (no <= 4)) {
			int index = no-1;
			if( (choice != null) && (choice.length() > 0)) {
				if(this.choices[index] == null) {
					this.choices[index] = new String(choice);
				}
				else if(!this.choices[index].equals(choice)) {
					this.choices[index] = new String(choice);
				}
			}
			
			if( (response != null) && (response.length() > 0)) {
				this.results[index] = ((this.results[index] == null) ? new String(response) : (this.results[index]+response));
				this.dirty = true;
			}
			
			return true;
		}
		
		return false;
	}
	
	public final boolean load(DataInputStream stream_input) {
		boolean ok = false;
		
		if(stream_input != null) {
			ok = true;
			try {
				this.dirty = (stream_input.readInt() != 0) ? true : false;
				this.prompt = stream_input.readUTF();
				
				// The loop count of 4 matches the arrays built in the constructor; a read failure
				// returns false with fields read so far already replaced.
				for(int i=0; i < 4; i++) {
					String choice = stream_input.readUTF();
					String result = stream_input.readUTF();
					this.choices[i] = (choice.length() <= 0) ? null : choice;
					this.results[i] = (result.length() <= 0) ? null : result;
				}
			}
			catch(IOException e) {
				e.printStackTrace();
				ok = false;
			}
		}
		
		return ok;
	}
}
