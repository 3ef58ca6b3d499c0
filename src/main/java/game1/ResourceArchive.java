/*
 * Loads a packed resource archive from a named resource or from a byte array and returns entries
 * as images by name. Both constructors set the XOR key before calling parseArchive, which decodes
 * each name and the whole data block with it. getImage searches the names in order and passes the
 * matching entry's offset and length within data to v.f.
 */
package game1;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.v;

public final class ResourceArchive {

    public ResourceArchive(String s) {
        key = (new byte[] {
            80, 76, 65, 67, 69, 72, 79, 76, 68, 69, 82
        });
        InputStream stream = ResourceLoader2.open(s);
        parseArchive(new DataInputStream(stream));
        try{
        	stream.close();        	
        }catch (IOException ex) { 
        }
    }
    
    public ResourceArchive(byte[] data){
    	key = (new byte[] {
            80, 76, 65, 67, 69, 72, 79, 76, 68, 69, 82
        });
    	ByteArrayInputStream bais = new ByteArrayInputStream(data);
    	parseArchive(new DataInputStream(bais));
    	try{
    		bais.close();
    	}
    	catch (IOException ex){
    		
    	}
    }

    // Layout: entry count, then per entry an obfuscated name and a length, then all entry data.
    private void parseArchive(DataInputStream is){
        keyLength = key.length;
        try {
            int offset = 0;
            int totalSize = 0;
            int i;
            // The entry count is one unsigned byte (at most 255). Each name length is a signed
            // byte, and each entry length is an unsigned short (up to 65535).
            count = is.readUnsignedByte();
            names = new String[count];
            
            offsets = new int[count];
            lengths = new int[count];
            
            for (i = 0; i < count; i++) {
                byte[] nameBytes = new byte[is.readByte()];
                is.read(nameBytes);
                xorDecode(nameBytes);
                names[i] = new String(nameBytes);
                // Offsets accumulate the lengths: entries of 10, 20 and 5 bytes get offsets 0, 10
                // and 30, and totalSize is 35.
                offsets[i] = offset;
                lengths[i] = is.readUnsignedShort();
                offset += lengths[i];
                totalSize += lengths[i];
            }
            data = new byte[totalSize];
            is.readFully(data);
            // xorDecode starts at key index 0 for every buffer, so a byte's key position depends
            // only on its place within its own name or within data.
            xorDecode(data);
            is.close();
        } catch (IOException ex) {
        }
        try{
        	is.close();
        }catch (IOException ex) { 
         }
    }

    private void xorDecode(byte[] buf) {
        for (int i = 0, n = buf.length, klen = keyLength; i < n; i++) {
            buf[i] ^= key[i % klen];
        }
    }

    public final v getImage(String varName) {
        for (int i = 0; i < count; i++) {
            // Names must match exactly, including case, and the first match wins. An unmatched
            // name prints a message and returns null.
            if (names[i].compareTo(varName) == 0) {
                return v.f(data, offsets[i], lengths[i]);
            }
        }
        System.out.println(new StringBuffer("[ae] File '").append(varName).append("' not found!").toString());
        return null;
    }

    private byte[] data;
    private String names[];
    private int offsets[];
    private int lengths[];
    private byte[] key;
    private int keyLength;
    private int count;
}
