/*
 * Keeps a flat set of named files inside one record store, with R:/ as its only root. The entry
 * table is read once after each setPath and cached in entries. Every lookup sets currentEntry and
 * currentIndex for the exact name given to setPath. Each change rewrites the whole table through
 * saveEntries. Streams are in-memory byte arrays, and written data reaches its record only when
 * closeOutputStream runs.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * FileStorage kept in one record store. Record 2 holds the entry table, and each file's bytes live
 * in the record whose id is stored in entry.recordId.
 */
public final class RmsFileStorage implements FileStorage {

			/**
			 * Cached table of FileInfo objects. It is null until loadEntries reads it, and setPath
			 * resets it to null.
			 */
			public Vector entries;
			/**
			 * currentName is matched against entry names by exact string equality.
			 */
			public String currentName,rootPath="R:/";
			public RecordStore store;
			public FileInfo currentEntry=null;
			/**
			 * Position of currentEntry in entries. setPath sets it to -1, and a failed lookup
			 * leaves the old value.
			 */
			public int currentIndex;

            public RmsFileStorage(String _path){
				currentName=_path;
				try{
                    // Opening without create fails when the store is new. The fallback creates it
                    // and adds two empty records, so record 2 exists to hold the table.
                    store=RecordStore.openRecordStore("wExplorer",false);
                }
                catch(Exception ex){
					try{
						store=RecordStore.openRecordStore("wExplorer",true);
						if(store!=null){
							store.addRecord(null,0,0);
							store.addRecord(null,0,0);
						}
					}
					catch(Exception e){
					}
				}
			}

			public final void setPath(String _path){
				currentName=_path;
				// Dropping the cache makes the next call reread the table from the store.
				entries=null;
				currentIndex=-1;
				currentEntry=null;
			}

			private void loadEntries(){
				// Cleared first, so a name missing from the table leaves currentEntry null.
				currentEntry=null;
                if(store!=null){
					try{
						int i=0;
						if(entries==null){
							entries=new Vector();
							// record 2 holds the file table
							ByteArrayInputStream bs=new ByteArrayInputStream(store.getRecord(2));
							DataInputStream ds=new DataInputStream(bs);
							FileInfo entry;
							int len;
							byte[] buf;
							// Each entry is recordId, modified time and index, then a name length
							// and that many name bytes. This is the same order saveEntries writes.
							while(ds.available()>0){
								int id=ds.readInt();
								long time=ds.readLong();
								int index=ds.readInt();
								buf=new byte[len=ds.readInt()];
								ds.read(buf,0,len);
								entries.addElement(entry=new FileInfo(id,time,new String(buf),index));
								// When names repeat, the last match wins because the loop keeps
								// scanning.
								if(entry.name.equals(currentName)){
									currentEntry=entry;
									currentIndex=i;
								}
								i++;
								}
							}
						else{
							FileInfo entry;
							for (i=0;i<entries.size();i++){
							if(((FileInfo)(entry=(FileInfo)entries.elementAt(i))).name.equals(currentName)){
								currentEntry=entry;
								currentIndex=i;
							}
							}
						}
					}
					catch(Exception e){
					}
				}
			}

			/**
			 * Entries that are null are skipped, and every error is swallowed, so callers never
			 * see a save fail.
			 */
			private void saveEntries(){
				ByteArrayOutputStream bs=new ByteArrayOutputStream();
				DataOutputStream ds=new DataOutputStream(bs);
				FileInfo entry;
				if(entries!=null){
				for (int i=0;i<entries.size();i++){
					if((entry=(FileInfo)entries.elementAt(i))!=null){
						try{
							ds.writeInt(entry.recordId);
							ds.writeLong(entry.modified);
							ds.writeInt(entry.index);
							// getBytes and new String in loadEntries both use the default
							// encoding, so names read back the same.
							byte[] nameBytes=entry.name.getBytes();
							ds.writeInt(nameBytes.length);
							ds.write(nameBytes,0,nameBytes.length);
						}
						catch(Exception e){

						}
					}
				}
				}
				try{
				store.setRecord(2,bs.toByteArray(),0,bs.size());
				}catch(Exception e){}
			}

			public final String[] listRoots() {
				return new String[] {rootPath};
			}

            /**
             * Returns every entry in the table, whatever currentName holds. For example,
             * "R:/docs/" gives "docs/" and "R:/a.txt" gives "a.txt".
             */
            public final  String[] listFiles() {
				loadEntries();
				FileInfo entry;
				String[] result=null;
				if (entries!=null){
					result=new String[entries.size()];
					for(int i=0;i<entries.size();i++){
						if((entry=(FileInfo)entries.elementAt(i)).name.endsWith("/")){
							// directory: last path part, trailing "/" kept
							int last=entry.name.lastIndexOf('/',entry.name.length()-2);
							result[i]=entry.name.substring(last+1,entry.name.length());
						}
						else{
							int last=entry.name.lastIndexOf('/');
							result[i]=entry.name.substring(last+1);
						}
					}
				}
				return result;
			}

			public final byte[] readBytes() {
				loadEntries();
				if(currentEntry!=null){
					try{
						// entry.recordId holds the id of the record with the file's data.
						return store.getRecord(currentEntry.recordId);
					}
					catch (Exception ex){
						return null;
					}
				}
				return null;
			}

            public final boolean writeBytes(byte[] data) {
				// A missing entry is created first. Then its data record is overwritten and its
				// time stamped.
				loadEntries();
				try{
					if (currentEntry==null){
						createFile();
					}
					if (currentEntry==null) return false;
					store.setRecord(currentEntry.recordId,data,0,data.length);
					currentEntry.modified=System.currentTimeMillis();
					entries.setElementAt(currentEntry,currentIndex);
					saveEntries();
					return true;
				}
				catch(Exception e){
					return false;
				}
			}

			public final boolean exists() {
				loadEntries();
				if (currentEntry!=null) return true;
				return false;
			}

			public final boolean createFile() {
				loadEntries();
				if (currentEntry==null){
				try{
					// The next id is read before addRecord, so the new entry points at the record
					// just added.
					int id=store.getNextRecordID();
					// Despite its name, size holds the creation time, which becomes the entry's
					// modified value.
					long size=System.currentTimeMillis();
					store.addRecord(null,0,0);
					// New entries always get index 2.
					currentEntry=new FileInfo(id,size,currentName,2);
					entries.addElement(currentEntry);
					currentIndex=entries.size()-1;
					saveEntries();
					return true;
				}
				catch(Exception e){
				}
				}
				if (currentEntry!=null) return true;
				return false;
			}

            public final boolean deleteFile() {
				loadEntries();
				if (currentEntry!=null){
					try{
						// Removing by currentIndex relies on loadEntries having just found this
						// name.
						entries.removeElementAt(currentIndex);
						store.deleteRecord(currentEntry.recordId);
						saveEntries();
						return true;
					}
					catch(Exception e){
						return false;
					}
				}
				return false;
			}

            public final boolean createDirectory() {
				// Folders cannot be created here, so this always returns false.
				return false;
			}

			public final boolean renameFile(String name) {
				loadEntries();
				if (currentEntry!=null){
					currentEntry.modified=System.currentTimeMillis();
					// Only the table name changes, and the data record stays. currentName keeps
					// the old name, so later calls on this object no longer find the entry.
					currentEntry.name=name;
					entries.setElementAt(currentEntry,currentIndex);
					saveEntries();
					return true;
				}
				return false;
			}

			public final long getSize(){
				long result=0;
				loadEntries();
				if(currentEntry!=null){
					try{
						// The reported size is the byte length of the data record, not entry.modified.
						result=store.getRecordSize(currentEntry.recordId);
					}
					catch(Exception ex){
					}
				}
				return result;
			}

			public final long getLastModified(){
				loadEntries();
				if(currentEntry!=null){
					return currentEntry.modified;
				}
				// Returns 0 when the name is not found.
				return 0;
			}

			public final InputStream openInputStream(){
				loadEntries();
				InputStream bs;
				if (currentEntry!=null){
					byte[] b;
					try{
						// getRecord gives null for a record with no data, and that case is read as
						// an empty stream.
						if((b=store.getRecord(currentEntry.recordId))!=null)
							return (InputStream)(bs=new ByteArrayInputStream(b));
						return (InputStream)(bs=new ByteArrayInputStream(new byte[0]));
					}
					catch(Exception ex){
					}
				}
				return null;
			}

			public final OutputStream openOutputStream(){
				loadEntries();
				try{
					if (currentEntry==null){
						createFile();
					}
					if (currentEntry==null) return null;
					// Bytes collect in memory. closeOutputStream later stores them in the entry's
					// record.
					return (OutputStream)(new ByteArrayOutputStream());
				}
				catch(Exception e){
					return null;
				}
			}

			/**
			 * Closing a byte-array stream needs no store access.
			 */
			public final void closeInputStream(InputStream is){
				if(is!=null){
					try{
						is.close();
					}
					catch(Exception e){}
				}
			}

			public final void closeOutputStream(OutputStream os){
				if(os!=null){
					try{
						// Only streams from openOutputStream fit this cast. Any other stream
						// throws, the exception is swallowed, and nothing is stored.
						ByteArrayOutputStream bs=(ByteArrayOutputStream)os;
						if(currentEntry!=null){
							byte[] data;
							// The whole buffer replaces the record in a single write.
							store.setRecord(currentEntry.recordId,data=bs.toByteArray(),0,data.length);
							currentEntry.modified=System.currentTimeMillis();
							entries.setElementAt(currentEntry,currentIndex);
						}
						os.close();
						// The table is saved even when currentEntry is null.
						saveEntries();
					}
					catch(Exception e){}
				}
			}

			public final long getAvailableSize(){
				if(store!=null){
					try{
						return store.getSizeAvailable();
					}
					catch (Exception ex){
						return -1;
					}
				}
				return -1;
			}

			public final long getTotalSize(){
				if(store!=null){
					try{
						// The total is the bytes this store uses plus the bytes still available to
						// it.
						return store.getSize()+store.getSizeAvailable();
					}
					catch (Exception ex){
						return -1;
					}
				}
				return -1;
			}

	}
