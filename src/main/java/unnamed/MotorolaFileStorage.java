package unnamed;

import com.motorola.io.FileConnection;
import com.motorola.io.FileSystemRegistry;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

public final class MotorolaFileStorage implements FileStorage {

			/**
			 * Connection for the current operation. It is null when closed or when the last open
			 * failed.
			 */
			private FileConnection c;
			
			private String path;

			public MotorolaFileStorage(String path) {
				this.path = path;
			}

			public final void setPath(String _path){
				path=_path;
			}
			
			public final String[] listRoots() {
				return FileSystemRegistry.listRoots();
			}
			
			/**
			 * Any open failure leaves c null instead of throwing. Callers then check c, or let the
			 * null raise an exception that they catch.
			 */
			private void open(int mode){
				try{
					c=(FileConnection)Connector.open("file://"+path,mode);
				}
				catch (Exception ex){
					c=null;
				}
			}
			
			private void openForRead(){
				open(Connector.READ);
			}
			
			/**
			 * Closes and clears c. When c is already null, the resulting exception is swallowed
			 * and nothing changes.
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
					String[] a;
					// An empty folder gives null, not an empty array, as does a failed open.
					if ((a=c.list()).length>0){
						result=new String[a.length];
						for(int i=0;i<a.length;i++){
							String s;
							if((s=a[i]).endsWith("/")){
								// directory: last path part, trailing "/" kept
								int last=s.lastIndexOf('/',s.length()-2);
								// For "a/b/", the search starts before the final slash and finds
								// index 1, giving "b/". A file such as "a/b.txt" gives "b.txt"
								// below.
								result[i]=s.substring(last+1,s.length());
							}
							else{ 
								int last=s.lastIndexOf('/');
								result[i]=s.substring(last+1);
							}
						}
					}
					close2();
				}
				return result;
			}

			public final byte[] readBytes() {
				byte[] b=null;
				InputStream os=null;
				try{
					openForRead();
					long fileSize;
					// A read may deliver only part of the file, so reads go on until the whole
					// size is in. A stream that ends early returns null.
					b=new byte[(int)(fileSize=c.fileSize())];
					os=((InputConnection)c).openInputStream();
					int len,off=0;
					while(off<fileSize&&(len=os.read(b,off,b.length-off))!=-1)off+=len;
					// With fileSize 10000 and reads of 4096, 4096 and 1808 bytes, off reaches
					// 10000 and the array is kept.
					if(fileSize!=off)b=null;
					os.close();
					close2();
				}
				catch (Exception ex){
					b=null;
					try{os.close();}catch(Exception e){}
					close2();
				}
				return b;
			}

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
				open(Connector.WRITE);
				if (c!=null){
					// An existing file counts as success and is left untouched.
					result=(c.exists()||c.create());
					close2();
				}
				return result;
			}

            public final boolean deleteFile() {
				boolean result=false;
				open(Connector.WRITE);
				if (c!=null){
					// A missing file counts as already deleted.
					result=(!c.exists()||c.delete());
					close2();
				}
				return result;
			}

            public final boolean writeBytes(byte[] b) {
				boolean result=false;
				OutputStream os=null;
				try{
					open(Connector.WRITE);
					// The file is deleted and recreated, so the new bytes replace all old content,
					// not just its start.
					if (c.exists()) c.delete();
					c.create();
					os=((OutputConnection)c).openOutputStream();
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
				open(Connector.WRITE);
				if (c!=null){
					result=(c.exists()||c.mkdir());
					close2();
				}
				return result;
			}
			
			public final boolean renameFile(String newpath) {
				boolean result=false;
				open(Connector.WRITE);
				if (c!=null){
					result=c.rename("file://"+newpath);
					close2();
				}
				return result;
			}

			public final long getSize(){
				// -1 means the connection could not be opened.
				long result=-1;
				openForRead();
				if (c!=null){
					result=c.fileSize();
					close2();
				}
				return result;
			}

			public final long getLastModified(){
				long result=-1;
				openForRead();
				if (c!=null){
					result=c.lastModified();
					close2();
				}
				return result;
			}

			public final InputStream openInputStream(){
				InputStream result=null;
				try{
					openForRead();
					// On success c stays open for the returned stream, and closeInputStream closes
					// both.
					result=((InputConnection)c).openInputStream();
				}
				catch(Exception ex){
					close2();
				}
				return result;
			}

			public final OutputStream openOutputStream(){
				OutputStream result=null;
				try{
					open(Connector.WRITE);
					// As in writeBytes, the old file is dropped first, so the stream starts an
					// empty file.
					if (c.exists()) c.delete();
					c.create();
					result=((OutputConnection)c).openOutputStream();
				}
				catch(Exception ex){
					close2();
				}
				return result;
			}

			public final void closeInputStream(InputStream is){
				try{
					is.close();
				}
				catch(IOException e){}
				close2();
			}

			public final void closeOutputStream(OutputStream os){
				try{
					// The stream is flushed before closing so buffered bytes reach the file. The
					// connection is closed afterwards.
					os.flush();
					os.close();
				}
				catch(IOException e){}
				close2();
			}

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
