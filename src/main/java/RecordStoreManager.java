import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Record Store Management Class.
 * Save a list to RMS.
 * Read a list from RMS.
 *
 */

public final class RecordStoreManager {

	/**
	 * Record store, opened and closed around each operation.
	 */
	private RecordStore store = null;
    private String storeName;

	public RecordStoreManager() {
	}

    /**
     * Initialize the RecordStore Manager with the store name.
     */
    public RecordStoreManager(String storeName) {
        this.storeName = storeName;
    }

    /**
     * Open the record store.
     *
     * @return true if the store is open.
     */
    private boolean openStore() {
    	try {
        		store = RecordStore.openRecordStore(storeName,
        									  true);
        		return true;
        } catch (RecordStoreFullException rsfe) {
        	rsfe.printStackTrace();
        } catch (RecordStoreNotFoundException rsnfe) {
        	rsnfe.printStackTrace();
        } catch (RecordStoreException rse) {
        	rse.printStackTrace();
        }
        return false;
    }  // openStore()

    /**
     * Close the store.
     */
    private void closeStore() {
    	try {
    		store.closeRecordStore();
    	} catch (RecordStoreNotOpenException rsnoe) {
    		rsnoe.printStackTrace();
    	} catch (RecordStoreException rse) {
    		rse.printStackTrace();
    	}
    }  // closeStore()

	/**
	 * Get record count.
	 *
	 * @return int record count.
	 */
	public final int getRecordCount() {
		int records = 0;

    	try {
    		openStore();

			// If openStore failed, store is null or stale and the count falls back to 0.
			records = store.getNumRecords();
			closeStore();
    	} catch (NullPointerException ne) {
    		ne.printStackTrace(); // store not opened.
    	} catch (RecordStoreNotOpenException rsnoe) {
    		rsnoe.printStackTrace();
    	}

		return records;
	}  // getRecordCount()

	/**
	 * Save a list to record store.
	 *
	 * @param list the List contents to store.
	 *
	 * @param saveImages if true, the item images are stored with the text.
	 */
    public final void saveList(List list, boolean saveImages) {

    	// delete the existing record store, then write all items again; a store that can't be
    	// opened is left as it is, so its records are not lost:
    	if (!openStore())
    		return;
    	closeStore();

    	try {
    		// Deleting and rewriting the whole store keeps record ids as 1 to n in list order,
    		// which loadList relies on.
    		final String[] storeNames = RecordStore.listRecordStores();
    		if (storeNames.length > 0) {
    			for (int i = 0; i < storeNames.length; ++i) {
    				if (storeNames[i].equals(storeName)) {
    					RecordStore.deleteRecordStore(storeName);
    				}
    			}  // for i
    		}  // if storeNames length > 0
    	} catch (RecordStoreNotFoundException rsnfe) {
    		rsnfe.printStackTrace();
    	} catch (RecordStoreException rse) {
    		rse.printStackTrace();
    	} catch (NullPointerException npe) {
    		npe.printStackTrace(); // no record stores.
    	}

    	if (list.size() > 0) {
        	openStore();

        	for (int i = 0; i < list.size(); ++i) {
        		if (saveImages)
            		writeRecord(list.getImage(i), list.getString(i));
        		else
        			writeRecord(null, list.getString(i));
        	}  // for i

			closeStore();

    	}  // if (list.size() > 0)

    }  // saveList(List)

    /**
     * Write a record.
     *
     * @param image Image
     * @param text String
     */
    private void writeRecord(Image image, String text) {
    	int[] rgb   = null;

    	if (text == null)
    		throw new IllegalArgumentException("Check arguments");

    	if (image != null) {
    		final int width   = image.getWidth();
    		final int height  = image.getHeight();
    		rgb   = new int[width * height];

    		try {
    			image.getRGB(rgb, 0, width, 0, 0, width, height);
    		} catch (Exception ex) {
    			ex.printStackTrace();
    		}
    	} // if image != null

    	try {
    		ByteArrayOutputStream bas = new ByteArrayOutputStream();
    		DataOutputStream dos = new DataOutputStream(bas);

    		// Record layout is a writeUTF string followed by one int per pixel, row by row.
    		dos.writeUTF(text);

    		// if there is an image, save it:
    		if (image != null) {
    			for (int i = 0; i < rgb.length; i++) {
        			dos.writeInt(rgb[i]);
        		}  // for i
    		}  // if

    		store.addRecord(bas.toByteArray(), 0, bas.toByteArray().length);

    	} catch (RecordStoreNotFoundException rsnfe) {
    		rsnfe.printStackTrace();
    	} catch (RecordStoreException rse) {
    		rse.printStackTrace();
    	} catch (IOException ioe) {
    		ioe.printStackTrace();
    	}
    }  // writeRecord(Image, String)

	/**
	 * Appends the stored records to the given list.
	 *
	 * @return List list with RMS records loaded.
	 */
	public final List loadList(List list, Font font) {
		try {
	    	final int records = getRecordCount();
			openStore();

			// Record ids are assumed contiguous from 1, as written by saveList; a gap throws and
			// ends loading.
			for (int i = 1; i < records + 1; i++) {

		        String text;

		        if (store.getRecord(i) != null) {
		        	final byte[] raw = store.getRecord(i);

		        	ByteArrayInputStream bais = new ByteArrayInputStream(raw);
		        	DataInputStream dis = new DataInputStream(bais);

		        	text = dis.readUTF();

		        	// remaining bytes after the UTF string are RGB ints:
		        	final int[] rgb = new int[dis.available() / 4];

		        	for (int j = 0; j < rgb.length; j++)
		        		rgb[j] = dis.readInt();

					Image image;
		        	try {
		        		// Pictures are 128 pixels wide, so the pixel count gives the height; a record
		        		// without pixels gives no picture.
		        		image = Image.createRGBImage(
		        				rgb, 128, rgb.length / 128, false);
		        	} catch (NullPointerException ne) {
		        		image = null;
		        	} catch (ArrayIndexOutOfBoundsException ae) {
		        		image = null;
		        	} catch (IllegalArgumentException iae) {
		        		image = null;
		        	}

		        	list.append(text, image);
		        	// Font indices assume the list was empty before loading.
		        	list.setFont(i - 1, font);

		        	bais.reset();
		        	dis.close();
		        }  // if
			}  // for i

			closeStore();
		} catch (IOException ioe) {
			ioe.printStackTrace();
			closeStore();
		} catch (RecordStoreException rse) {
			rse.printStackTrace();
			closeStore();
		}
		return list;
	}  // loadList()
}  // RecordStoreManager() (class)

/* EOF */
