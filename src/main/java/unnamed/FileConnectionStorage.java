package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

/**
 * FileStorage over JSR-75 FileConnection. Paths start at a root such as "c/", so the URL is
 * "file:///" + path; a folder path ends with "/". Most calls open a connection for path and close
 * it before returning. The stream methods leave c open until closeInputStream or
 * closeOutputStream.
 */
public final class FileConnectionStorage implements FileStorage {

			/**
			 * Connection of the current call; null when none is open or opening failed.
			 */
			private FileConnection c;
			
			private String path;

			public FileConnectionStorage(String path) {
				this.path = path;
			}

			/**
			 * Only stores the path; the next call opens a connection for it.
			 */
			public final void setPath(String _path){
				path=_path;
			}
			
			/**
			 * Does not depend on path.
			 */
			public final String[] listRoots() {
				return toArray(FileSystemRegistry.listRoots());
			}
			
			private static String[] toArray(Enumeration e){
				Vector v=new Vector();
				while(e.hasMoreElements()){
					v.addElement(e.nextElement());
				}
				String[] a=new String[v.size()];
				v.copyInto(a);
				return a;
			}
			
			/**
			 * On any failure c is left null. Most callers test for that, while readBytes,
			 * writeBytes and the stream methods catch the resulting exception.
			 */
			private void open(int mode){
				try{
					c=(FileConnection)Connector.open("file:///"+path,mode);
				}
				catch (Exception ex){
					c=null;
				}
			}
			
			private void openForRead(){
				open(Connector.READ);
			}
			
			// JSR-75 tests like exists() need read access, so changes open for both.
			private void openForWrite(){
				open(Connector.READ_WRITE);
			}
			
			/**
			 * c becomes null only after a successful close. With c null the call does nothing,
			 * since the exception is caught.
			 */
			private void close2(){
				try{
					c.close();
					c=null;
				}
				catch (Exception e){
					
				}
			}
			
            public final  String[] listFiles() {
				openForRead();
				String[] result=null;
				if (c!=null){
					try{
						// Names come without their folder; a directory keeps its trailing "/".
						// An empty directory gives null, not an empty array.
						String[] a=toArray(c.list());
						if(a.length>0)result=a;
					}
					catch (Exception ex){
					}
					close2();
				}
				return result;
			}

			/**
			 * Returns null when the path cannot be opened, the stream ends short or anything
			 * throws, including fileSize on a folder. The size is cast to int, so the whole file
			 * must fit one array.
			 */
			public final byte[] readBytes() {
				byte[] b=null;
				InputStream os=null;
				try{
					openForRead();
					long fileSize;
					// A read may deliver only part of the file, so reads go on until the whole
					// size is in. A stream that ends early returns null.
					b=new byte[(int)(fileSize=c.fileSize())];
					os=c.openInputStream();
					int len,off=0;
					while(off<fileSize&&(len=os.read(b,off,b.length-off))!=-1)off+=len;
					if(fileSize!=off)b=null;
					os.close();
					close2();
				}
				catch (Exception ex){
					b=null;
					// os may still be null here; that exception is swallowed too.
					try{os.close();}catch(Exception e){}
					close2();
				}
				return b;
			}

			/**
			 * Also false when the connection cannot be opened.
			 */
			public final boolean exists() {
				boolean result=false;
				openForRead();
				if (c!=null){
					result=c.exists();
					close2();
				}
				return result;
			}
			
            public final boolean createFile() {
				boolean result=false;
				openForWrite();
				if (c!=null){
					try{
						// True when the file already exists.
						if(!c.exists())c.create();
						result=true;
					}
					catch (Exception ex){
					}
					close2();
				}
				return result;
			}

            public final boolean deleteFile() {
				boolean result=false;
				openForWrite();
				if (c!=null){
					try{
						// True when the file is already absent. A folder that is not empty
						// throws and gives false.
						if(c.exists())c.delete();
						result=true;
					}
					catch (Exception ex){
					}
					close2();
				}
				return result;
			}

            /**
             * False on any failure. If create fails after the delete, the old file is gone.
             */
            public final boolean writeBytes(byte[] b) {
				boolean result=false;
				OutputStream os=null;
				try{
					openForWrite();
					// Deleting and recreating the file means no earlier bytes remain beyond the
					// new data.
					if (c.exists()) c.delete();
					c.create();
					os=c.openOutputStream();
					os.write(b,0,b.length);
					os.flush();
					os.close();
					close2();
					result=true;
				}
				catch (Exception ex){
					try{os.close();}catch(Exception e){}
					close2();
				}
				return result;
			}

            public final boolean createDirectory() {
				boolean result=false;
				openForWrite();
				if (c!=null){
					try{
						// True also when the folder already exists.
						if(!c.exists())c.mkdir();
						result=true;
					}
					catch (Exception ex){
					}
					close2();
				}
				return result;
			}
			
			/**
			 * The rename stays in path's folder; any folder part of newpath is dropped.
			 */
			public final boolean renameFile(String newpath) {
				boolean result=false;
				openForWrite();
				if (c!=null){
					try{
						// newpath is a full path; rename takes only the new name, without its
						// folder.
						c.rename(newpath.substring(newpath.lastIndexOf('/')+1));
						result=true;
					}
					catch (Exception ex){
					}
					close2();
				}
				return result;
			}

			public final long getSize(){
				// Returns -1 when the connection cannot be opened or path is a folder.
				long result=-1;
				openForRead();
				if (c!=null){
					try{
						result=c.fileSize();
					}
					catch (Exception ex){
					}
					close2();
				}
				return result;
			}

			/**
			 * -1 only when the connection cannot be opened. JSR-75 gives 0 when the date is
			 * unknown.
			 */
			public final long getLastModified(){
				long result=-1;
				openForRead();
				if (c!=null){
					result=c.lastModified();
					close2();
				}
				return result;
			}

			/**
			 * Returns null on failure, with c closed.
			 */
			public final InputStream openInputStream(){
				InputStream result=null;
				try{
					openForRead();
					// c stays open. The stream must be passed to closeInputStream, which also
					// closes c.
					result=c.openInputStream();
				}
				catch(Exception ex){
					close2();
				}
				return result;
			}

			/**
			 * Returns null on failure. The stream must be handed back to closeOutputStream.
			 */
			public final OutputStream openOutputStream(){
				OutputStream result=null;
				try{
					openForWrite();
					// Same replacement as in writeBytes. c stays open until closeOutputStream.
					if (c.exists()) c.delete();
					c.create();
					result=c.openOutputStream();
				}
				catch(Exception ex){
					close2();
				}
				return result;
			}

			/**
			 * A close failure is ignored; c is closed in any case.
			 */
			public final void closeInputStream(InputStream is){
				try{
					is.close();
				}
				catch(IOException e){}
				close2();
			}

			public final void closeOutputStream(OutputStream os){
				try{
					os.flush();
					os.close();
				}
				catch(IOException e){}
				close2();
			}

			/**
			 * Free bytes of the file system holding path; -1 when it cannot be opened.
			 */
			public final long getAvailableSize(){
				long result=-1;
				openForRead();
				if (c!=null){
					result=c.availableSize();
					close2();
				}
				return result;
			}

			public final long getTotalSize(){
				long result=-1;
				openForRead();
				if (c!=null){
					result=c.totalSize();
					close2();
				}
				return result;
			}
		}
