/*
 * Keeps one save slot's name, text, date and data, and moves the name and text to and from a byte
 * stream. writeTo stores a null name or text as an empty string, and readFrom turns an empty
 * string back into null. Date and data are not part of the stream.
 */
package jp.co.sellenix.advsys.backup;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Date;

public final class SaveSlot implements Serializable {
    
    public int slot = -1;
    public boolean loaded = false;
    public String name = null;
    public String text = null;
    public Date date = null;
    public String title = null;
    public byte[] data = null;

    public SaveSlot(int slot) {
        this.slot = slot;
        // The title is set once from the slot number; clear keeps it and copyFrom never copies it.
        this.title = SaveDataManager.pngPath(this.slot);
        
        this.clear();
    }

    // Resets the slot contents; the slot number and title are kept.
    public final void clear() {
        this.loaded = false;
        this.name = null;
        this.text = null;
        this.date = null;
        this.data = null;
    }

    /**
     * A null argument leaves this slot unchanged; otherwise every content field is replaced, while
     * slot and title stay.
     */
    public final void copyFrom(SaveSlot other) {
        if (other != null) {
            this.clear();
            
            this.loaded = other.loaded;
            this.name = (other.name == null) ? null : new String(other.name);
            this.text = (other.text == null) ? null : new String(other.text);
            this.date = (other.date == null) ? null : (Date)other.date.clone();
            // The array reference is shared, so both slots see later changes to its bytes.
            this.data = other.data;
        }
    }

    public final boolean readFrom(InputStream in) {
        boolean b = false;
        
        DataInputStream dis = new DataInputStream(in);
        
        try {
            // If a read fails, loaded stays false, but name may already hold the value read before
            // the failure.
            this.clear();
            
            this.name = dis.readUTF();
            if (this.name.length() <= 0) {
                this.name = null;
            }
                        
            this.text = dis.readUTF();
            if (this.text.length() <= 0) {
                this.text = null;
            }
            
            b = true;
        } catch (IOException e) {
            e.printStackTrace();
            b = false;
        }

        if (b) {
            this.loaded = true;
        }
        
        return b;
    }
    
    public final boolean writeTo(OutputStream out) {
        boolean b = false;
        
        // A null stream returns false and writes nothing.
        if (out != null) {
            b = true;

            DataOutputStream dos = new DataOutputStream(out);
            try
            {
                dos.writeUTF((this.name == null ? "" : this.name));
                dos.writeUTF((this.text == null ? "" : this.text));
                dos.flush();
            } catch (IOException e) {
                e.printStackTrace();
                b = false;
            }            
        }
        
        return b;
    }
}
