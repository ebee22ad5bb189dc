/*
 * Bundles the content source for an upload (a file path, an input stream, or both) with the
 * UploadFileInput it belongs to. It also renders these values as text for logging.
 */
package com.siemens.plm.sdk.dss.model;

import java.io.InputStream;

public class ContentInfo 
{
	 private String           filePath;
	 private InputStream      stream;
	 private UploadFileInput  uploadFileInput;
	 
	 public String getFilePath() 
	 {
		 return filePath;
	 }
	 
	 public void setFilePath(String filePath) 
	 {
		 this.filePath = filePath;
	 }
		    
	 
     public InputStream getStream() 
	 {
		 return stream;
	 }
	 
     public void setStream(InputStream stream) 
	 {
		 this.stream = stream;
	 }
	 
     /**
      * Used to get input data for the part.
      * @return Upload file input data
      */
	 public UploadFileInput getUploadFileInput() {
		 return uploadFileInput;
	 }
	 
	 /**
	  * Set input data for the part.
	  * @param createDatasetInput Upload file input
	  */
	 public void setUploadFileInput(UploadFileInput createDatasetInput) {
		 this.uploadFileInput = createDatasetInput;
	 }
	 
	 		    
	 @Override
	public String toString() 
	 {
		 // Each section is appended only when its field is set, so an object with all three fields
		 // null prints as an empty string.
		 StringBuffer sb = new StringBuffer();
		 String newLine = System.lineSeparator();
		 
		 if( filePath != null) 
		 {
			 sb.append("File path: " + filePath);
			 sb.append(newLine);
		 }
		 
		 if( stream != null) 
		 {
			 // Only whether a stream is present is reported. The stream is not read, so printing
			 // does not consume any of its content.
			 sb.append("Stream is not null.");
			 sb.append(newLine);
		 }
		 
		 if( uploadFileInput != null) 
		 {
			 sb.append(uploadFileInput.toString());
			 sb.append(newLine);
		 }
		 
		 return sb.toString();
	 }

}
