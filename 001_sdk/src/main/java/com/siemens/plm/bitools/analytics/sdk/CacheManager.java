/*
 * Stores batches of JSON records on disk in numbered files inside the persistent storage directory
 * and hands them back one file at a time. The constructor builds a file-name prefix from a hashed
 * product name and version, plus the host name off Windows. loadCacheList then scans the
 * directory, deletes files untouched for thirty days, and keeps an ascending list of sequence
 * numbers with their sizes and a running total. writeAllToCache appends chunked records, filling
 * files up to maxCacheFileSize and dropping the oldest file once the total reaches
 * maxCacheFileCount times that size. readNextCacheFile removes files from the front of the list as
 * it reads them. The prefix switches must be set before construction, and the limits and lock
 * counters are static, so every instance shares them.
 */
package com.siemens.plm.bitools.analytics.sdk;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Cache manager.
 * <p>
 * - Keeps a list of cache files.
 * <br>- Provides interface to write JSON records into the cache.
 * <br>- Cache files not modified for thirty days are deleted.
 * <br>When there isn't enough room (based on the configurable numbers) it can take away the oldest cache files.
 * <p>
 * Internal working:<br>
 * <br>- Reads all the cache files found and stores their sequence numbers and sizes in the cache list.<br>
 * <p>
 * Cache file format:  
 * <br>chunked records, or JSON values separated by lines.
 */
class CacheManager {
	
	private static final Logger LOGGER = LoggerFactory.getLogger("SanLogger");
	private static final boolean IS_WINDOWS = OSUtils.isWindows();
	
	private static final String SAN_CACHE_FILE_PREFIX = "SanCache_";
	// Prefix for the internal cache
	private static final String SAN_ICACHE_FILE_PREFIX = "SanICache_";
	// Prefix for the development cache
	private static final String SAN_DCACHE_FILE_PREFIX = "SanDCache_";  
	
	// 1 to 9999
        private static final int MAX_CACHE_FILE_SEQUENCE_ID = 9999;
	
	/**
	 * Thirty days in milliseconds is 2,592,000,000, which exceeds the int range, hence the long
	 * literal.
	 */
	private static final long THIRTY_DAYS_IN_MS = 1000L*60*60*24*30;
	
	// Unique for product ID and cache type.
	private String cacheFilePrefix = "";
	
	// When set, replaces the generated cache file prefix.
	private static String overridePrefix = null;
	
	/**
	 * Sorted ascending by sequence after loading, so the first entry is the oldest file; both
	 * deleteOldestCacheFile and readNextCacheFile remove from the front.
	 */
	private LinkedList<CacheFile> cacheFileList  = new LinkedList<CacheFile>();
	/**
	 * Defaults to 1048576 bytes per file; because it is static, setMaxCacheFileSize affects every
	 * instance.
	 */
	private static int  maxCacheFileSize  = ClientConstants.MAX_CACHE_FILE_SIZE;
	/**
	 * Overwritten by each constructor; the total cache limit is this count times maxCacheFileSize.
	 */
	private static int  maxCacheFileCount = 0;
	
	private File psDir = null;
	private boolean cacheDisabled = false;
	private DebugInfo debugInfo = DebugInfo.getInstance();
	/**
	 * Sum of the sizes recorded in the cacheFileList entries; writeAllToCache compares it with the
	 * total limit.
	 */
	private int totalSize = 0;
	private static int readFailedLockCount  = 0;
	private static int writeFailedLockCount = 0;

	private static boolean useInternalCachePrefix = false;
	private static boolean useDevelopmentCachePrefix = false;
	/**
	 * Creation time in seconds of the oldest accepted file, where 0 means none seen yet; it is
	 * updated only when loading with a persistent interval.
	 */
	private long oldestCacheTimestamp = 0;

	/**
	 * One list entry holding a file's sequence number and its size in bytes; ordering, equality
	 * and hash use only the sequence, so sorting puts 0001 before 0002.
	 */
	private static class CacheFile implements Comparable<CacheFile> {
		int sequence;
		int size;                      // in bytes
	
		CacheFile(int seq, int len) {
			sequence = seq;
			size = len;
		}
		
		@Override
		public int compareTo(CacheFile f) { return sequence - f.sequence; }

		@Override
		public boolean equals(Object obj) { return (compareTo((CacheFile)obj) == 0); }

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + sequence;
			return result;
		}
	}

	

	/**
	 * Creates a cache manager without a persistent interval.
	 * 
	 * @param prodName
	 * @param prodVersion
	 * @param maxCacheFileCnt maximum cache file count
	 */
	CacheManager( String prodName, String prodVersion, int maxCacheFileCnt ) {
		this(prodName, prodVersion, maxCacheFileCnt, false);
	}
	
	
	/**
	 * Locates the persistent storage directory and loads the list of cache files found there.
	 * 
	 * @param prodName
	 * @param prodVersion
	 * @param maxCacheFileCnt maximum cache file count
	 * @param persistentInterval whether the user has selected a persistent interval
	 */
	CacheManager( String prodName, String prodVersion, int maxCacheFileCnt, boolean persistentInterval ) {
		
		// This static assignment means the most recently constructed manager's count applies to
		// all instances.
		maxCacheFileCount = maxCacheFileCnt;
		
		// Caching based on a unique name combination (avoid accidential conflict between different products).
		String productID = generateProductID(prodName, prodVersion);
		// The prefix is fixed here, so useInternalCache, useDevelopmentCache and setCachePrefix
		// have no effect on an existing instance.
		cacheFilePrefix  = formCacheFilePrefix(productID);
		LOGGER.debug("CM: prefix = " + cacheFilePrefix);
		
		// Figure out if the directory has been made
		psDir = PersistentStorage.getPSDirectory();
		// Enable or disable caching based on the PS_Dir creation.
		// Having a working directory enables caching, otherwise we should just ignore it.
		if (psDir != null) {
			loadCacheList(persistentInterval);
		}
		else {
			// Disable caching
			cacheDisabled = true;
			debugInfo.numCacheFailure++;
			LOGGER.error("cache disabled because the PS dir does not exist.");
		}
	}
	
        
	boolean isDisabled() { return cacheDisabled; }
	
	/**
	 * Call it before creating the CacheManager because this method affects the prefix.
	 */
	static final void useInternalCache(boolean f) { useInternalCachePrefix = f; }
        
	/**
	 * Call it before creating the CacheManager because this method affects the prefix.
	 */
	static final void useDevelopmentCache(boolean f) { useDevelopmentCachePrefix = f; }
        
    /**
     * Overrides the generated cache file prefix. Call it before creating the CacheManager.
     */
    static final void setCachePrefix( String prefix ) { overridePrefix = prefix; }
	
	/**
	 * Hashes product name and version into an eight digit hex ID.
	 *
	 * @param productName
	 * @param productVersion
	 * @return the product ID
	 */
	static final String generateProductID( String productName, String productVersion ) {
		// Uses the same polynomial as String.hashCode over the concatenation, with int wraparound;
		// %08X prints the 32-bit pattern, so negative hashes also give eight digits. Example: name
		// "a" and version "1" give 97*31+49 = 3056, formatted "00000BF0".
		String tmp = productName + productVersion;
		int hash = 0;
		for (int i=0; i<tmp.length(); i++) {
			hash = hash * 31 + tmp.charAt(i);
		}
		return String.format("%08X", hash);
	}
        

	
    static final String formCacheFilePrefix( String productID ) {
    	// A non-empty override wins outright; otherwise the development prefix beats the internal
    	// one, which beats the normal one. Off Windows the host name follows, e.g.
    	// "SanCache_h1_00000BF0_" for host h1.
    	if ( ((overridePrefix != null)) && (!overridePrefix.isEmpty()) ) {
    		return overridePrefix;
    	}
   	
    	String prefix;
        if (useDevelopmentCachePrefix) {
            prefix = SAN_DCACHE_FILE_PREFIX;
        }
        else {
            prefix = useInternalCachePrefix ? SAN_ICACHE_FILE_PREFIX : SAN_CACHE_FILE_PREFIX;
        }
        if (!IS_WINDOWS) {
        	prefix += GeneralUtil.getHostName();
        	prefix += "_";
        }
    	prefix += productID;
    	prefix += "_";
    	return prefix;
        }

    
	/**
	 * Names follow list order, oldest first; sequence 7 gives the prefix plus "0007".
	 */
	final List<String> getCacheFileNames() {
		List<String> fileNames = new LinkedList<>();
		for (CacheFile e : cacheFileList) {
			// File name: prefix followed by a four digit sequence
			fileNames.add(cacheFilePrefix + String.format("%04d", e.sequence));
		}
		return fileNames;
	}
	
	static final int getReadFailedLockCount() { return readFailedLockCount; }

	static final int getWriteFailedLockCount() { return writeFailedLockCount; }

	final int getEstimatedCacheSize() { return totalSize; }

	/**
	 * Sets the maximum cache file size; non-positive values are ignored.
	 * 
	 * @param maxFileSize
	 */
	static final void setMaxCacheFileSize( int maxFileSize ) {
		if (maxFileSize > 0) {
			maxCacheFileSize = maxFileSize;
		}
	}
	
	static final int getMaxCacheFileSize() { return maxCacheFileSize; }
	
	/**
	 * @return creation time in seconds of the oldest cache file. Only relevant for "persistent" polling intervals.
	 */
	long getOldestCacheTimestamp() { return oldestCacheTimestamp; }

	/**
	 * Returns 0 for non-numeric text, which callers treat as not a cache file.
	 */
	private final int parseSequence(final String str) {
		int seq = 0;
		try {
			seq = Integer.parseInt(str);
		} catch (NumberFormatException e) {
	    	LOGGER.debug("Bad sequence number: " + str);
		}
		return seq;
	}
	
	/**
	 * Updates the oldest cache timestamp with the creation time of this file.
	 * 
	 * If the file has no valid creation time, we can not use it as part of a "persistent interval".
	 * So reject it.
	 * 
	 * @param file
	 * @return whether we should keep it in the cache
	 */
	private boolean updateOldestFilestamp( final File file ) {
		boolean status = true;
		Path path = Paths.get(file.getAbsolutePath());
		try {
		    // Any IOException while reading the attributes rejects the file for a persistent
		    // interval.
		    BasicFileAttributes fileAttr = Files.readAttributes(path, BasicFileAttributes.class);
		   // File creationTime is a FileTime Class
		   FileTime tmpTime = fileAttr.creationTime();
		   // convert into seconds
		   long creationTime = tmpTime.to(TimeUnit.SECONDS);
		   // Because 0 means unset, the first file always sets the value; after that, only earlier
		   // times replace it.
		   if (oldestCacheTimestamp == 0 || creationTime < oldestCacheTimestamp) {
			   oldestCacheTimestamp = creationTime;
		   }
		}
		catch (IOException e) {
			LOGGER.warn("Failed to get creation time for file " + file.getAbsolutePath());
			status = false;
		}

		return status;
	}
	
	/**
	 * Adds the file to the cache list if it is a valid cache file. Stale cache files are deleted.
	 * 
	 * @param file
	 * @param persistentInterval whether the user selected a persistent cache interval setting
	 */
	void validateAndAddFile(final File file, final boolean persistentInterval) {
		// Files that don't match the prefix or have sequence 0 are ignored and left on disk.
		int seq = getFileSeq(file);
		if (seq != 0) {
			// If the time from last modification exceeds thirty days, cache files are stale therefore
			// they must be deleted.
			long now = System.currentTimeMillis();
			// Staleness uses the last-modified time, not the creation time. A stale file is
			// deleted and counted, and it is never added even if the deletion fails.
			if ((now - file.lastModified()) > THIRTY_DAYS_IN_MS) {
				LOGGER.debug("Cache file '" + file.getAbsolutePath() + "' is old. Deleting it...");
				if (!IOUtils.deleteFile(file)) {
					LOGGER.warn("Failed to delete old cache file " + file.getAbsolutePath());
				}
				seq = 0;
				debugInfo.numCacheFileStale++;
			}
			else {
				// "Persistent time interval" case
				if (persistentInterval) {
					if (!updateOldestFilestamp(file)) {
						// Creation time not available, therefore we should not cache it.
						seq = 0;
					}
				}				
			}
			// This also excludes negative sequences, such as one from a name ending in "-001".
			if (seq > 0) {
				LOGGER.trace("Adding cache file seq: " + seq);
				// The length is cast to int because sizes and the total are tracked as ints.
				int len = (int)file.length();
				cacheFileList.add( new CacheFile( seq, len ) );
				totalSize += len;
			}
		}
	}	
	
    /**
     * Rebuilds the cache file list from the files in the persistent storage directory.
     * 
     * @param persistentInterval whether the user has selected a persitent cache interval option
     *
     */
	void loadCacheList(boolean persistentInterval) {
		// Resets the list, the total and both static lock counters before rescanning, so calling
		// this again rebuilds the state from disk.
		cacheFileList.clear();
		totalSize = 0;
		readFailedLockCount = 0;
		writeFailedLockCount = 0;
		File[] fileList = IOUtils.readDir(psDir);
		if (fileList != null) {
			// Directory order is arbitrary, so the list is sorted by sequence only after all files
			// have been added.
			for (File file: fileList) {
				validateAndAddFile(file, persistentInterval);
			}
			// Re-order! 0000 -> 9999
			Collections.sort(cacheFileList);
		}
		LOGGER.debug(MessageFormat.format( "Load cache. File count = {0}. Total size = {1} bytes", cacheFileList.size(), totalSize ) );
	}

	/**
	 * File names are the cache file prefix followed by a four digit sequence.
	 * 
	 * @param file
	 * @return sequence number, 0 if the file name is invalid.
	 */
	private int getFileSeq(final File file) {
		int seq = 0;
		String name = file.getName();
		final int nameLen = name.length();
		// The name must be exactly the prefix plus four characters, so prefix + "0012" gives 12;
		// "0000" parses to 0 and is treated as invalid.
		if ((name.startsWith(cacheFilePrefix)) && (nameLen == (cacheFilePrefix.length() + 4))) {
	   		
				// find the number portion and grab it
				seq = parseSequence( name.substring(nameLen-4) );
			}
		return seq;
	}
	
	private final File formFullCacheFileName(final int seqNumber) {
		return new File(psDir, cacheFilePrefix + String.format("%04d", seqNumber ) );
	}
	
	/**
	 * Deletes all cache files. If a file cannot be deleted, the cache is disabled.
	 */
	final void deleteAllCacheFiles() {
		// Every listed file counts as lost even if its deletion fails. On the first failure
		// caching is disabled and the loop stops, but the list and total are still cleared, so the
		// remaining files are no longer tracked.
		for (CacheFile e : cacheFileList) {
			debugInfo.numCacheFileLost++;
			File file = formFullCacheFileName(e.sequence);
			if (!IOUtils.deleteFile(file)) {
				cacheDisabled = true;
				debugInfo.numCacheFailure++;
				LOGGER.error(MessageFormat.format( "Cannot delete cache file {0}. Cache disabled now.", file.getPath() ) );
				break;
			}
		}
		cacheFileList.clear();
		totalSize = 0;
	}
	
	/**
	 * Writes the records to the cache files and enforces the limits, deleting the oldest
	 * cache file when the total size limit is reached.
	 *  
	 * @param recordList
	 * @return true = success
	 */
	final boolean writeAllToCache(List<JsonRecord> recordList) {
		boolean status = true;
		// An empty list on a working cache returns true; a disabled cache returns false whatever
		// the list holds.
		if (recordList.isEmpty() || cacheDisabled) {
			status = !cacheDisabled;
		}
		else {
			// seq remembers the sequence of the last visited entry, so a new file gets the next
			// number; with an empty list the first file is 1.
			int seq = 0;
			int index = 0;
			int iCache = 0;
			boolean stopWriting = false;
			while ((index < recordList.size()) && !stopWriting) {
				CacheFile p;
				// Skip full cache files, starting a new one when needed
				do {
					// The loop skips entries at or above maxCacheFileSize. When the list runs out,
					// it appends a zero-size entry with seq+1, which is above every existing
					// sequence because the list is sorted.
					if (iCache >= cacheFileList.size()) {
						cacheFileList.add( new CacheFile(seq+1,0));
						LOGGER.debug(MessageFormat.format("New cache file added: seq = {0}. Total number of cache files: {1}", seq+1, cacheFileList.size()));
					}
					p = cacheFileList.get(iCache);
					iCache++;
					seq = p.sequence;
				} while (p.size >= maxCacheFileSize);
				// Returns the index of the first record not written. If the open fails without a
				// serious error, the index is unchanged and the loop moves on to the next file.
				index = writeToCacheFile(p, recordList, index);
				// The sequence check runs after writing, so reaching 9999 still writes into that
				// file and then deletes every cache file.
				if ((index < 0) || !canHaveMoreCacheFile(seq)) {
					// Failed to write to the cache file, or reached the maximum sequence
					status = false;
					stopWriting = true;
				} else {
					// The limit is count times file size; for example, 3 files of 1048576 bytes
					// give 3145728. Reaching it reports false even though writing continues, and
					// removing the first entry shifts the list left, which iCache-- offsets.
					if (totalSize >= (maxCacheFileCount * maxCacheFileSize)) {
						status = false;
						iCache--;  // The list loses its first entry.
						// Remove the oldest cache file to allow new entries.
						stopWriting = !deleteOldestCacheFile();
					}
				}
			} // while
		}
		return status;
	}
	
	private boolean canHaveMoreCacheFile(int currentSeq) {
		if (currentSeq >= MAX_CACHE_FILE_SEQUENCE_ID) {
			debugInfo.numCacheFailure++;
			LOGGER.warn("Maximum sequence reached. Deleting all cache files.");
			deleteAllCacheFiles();
			return false;
		}
		return true;
	}
	
	/**
	 * Delete the oldest cache file.
	 * 
	 * @return false if the file could not be deleted
	 */
	private boolean deleteOldestCacheFile() {
		// Removes from the front, which holds the lowest sequence. The size is subtracted before
		// deletion, so the total drops even if the deletion fails and caching is disabled.
		CacheFile cf = cacheFileList.removeFirst();
		File spec = formFullCacheFileName(cf.sequence);
		totalSize -= cf.size;
		
		//we've gone over the limit, then remove the oldest cache file in the queue
		LOGGER.warn("Deleting oldest cache file " + spec.getPath());
		debugInfo.numCacheFileLost++;
		if (!IOUtils.deleteFile(spec)) {
			cacheDisabled = true;
			debugInfo.numCacheFailure++;
			LOGGER.error(MessageFormat.format( "Failed to delete oldest cache file {0}. Cache is now disabled.", spec.getPath() ) );
			return false;
		}
		return true;
	}

	
	/**
	 * Appends records to the cache file until it is full.
	 * 
	 * @param p cache file
	 * @param recordList
	 * @param startIndex index of the first record to write
	 * @return next index of the records list that has been unable to write, -1 on failure
	 */
	private final int writeToCacheFile(CacheFile p, final List<JsonRecord> recordList, int startIndex) {
		int seq = p.sequence;
		LOGGER.trace( "Writing cache file " + seq );
		File spec = formFullCacheFileName(seq);
		SanFile file = new SanFile(spec);
		int index = startIndex;
		if ( file.openAppend() ) {
			LOGGER.debug(MessageFormat.format( "Appending data to cache file {0}. Current file size: {1}, maxCacheFileSize = {2}, num records to write: {3}",
					   spec.getAbsolutePath(), p.size, maxCacheFileSize, recordList.size() ) );
			try ( OutputStream ss = new SanFileOutputStream(file);
				  OutputStream bs = new BufferedOutputStream(ss);
				  ChunkOutputStream os = new ChunkOutputStream(bs); )
			{
				// A record is written whenever the file is still below the limit, so the last
				// record can push a file past maxCacheFileSize.
				while ((index < recordList.size()) && (p.size < maxCacheFileSize)) {
					
					JsonRecord record = recordList.get(index);
					int len = record.getSize();
					os.write( record.getData(), 0, len );
					os.flush(); // IMPORTANT! Else size() will not work
					// The counted size is the one the chunk stream reports for this record after
					// the flush, not the raw record length. It updates the file entry, the total
					// and the debug byte count.
					len = os.size(len);
					debugInfo.numCacheBytesWrite += len;
					p.size += len;
					totalSize += len;
					LOGGER.trace(MessageFormat.format("Added record [{0}], size = {1} to {2}. Current file size = {3}", index, len, spec.getName(), p.size));
					index++;
				} // while
				
				if (index < recordList.size()) {
					LOGGER.debug(MessageFormat.format("Cache file {0} full. File size = {1}", spec.getName(), p.size));
				}
			}
			catch ( IOException e ) {
			    // Records written before the exception stay counted in p.size and totalSize.
			    index = -1;
			    debugInfo.numCacheFailure++;
			    LOGGER.error("Write to cache file " + spec.getPath() + " failed: " + e.getMessage() );
			}
		}
		else {
			writeFailedLockCount++;
			LOGGER.debug("Failed to open cache file " + spec.getAbsolutePath() + " (for appending)");
		}
		
		// Checked even after a successful write; a serious error disables caching and overrides
		// the index with -1.
		if (file.seriousError()) {
			// Disable caching functionality
			cacheDisabled = true;
			debugInfo.numCacheFailure++;
			index = -1;
			// Tells the customer something is up
			LOGGER.error("Cannot open cache file " + spec.getPath() + ". Cache is now disabled." );
		}
		// Closed on every path, including a failed open.
		file.close();
		return index;
	}

	
	/**
	 * Reads the cache files in sequence order until one yields records.
	 * @return records read, empty if there are none
	 */
	final List<JsonRecord> readNextCacheFile() {
		// Each entry is removed and its size subtracted before it is known whether reading worked.
		// An unreadable or empty file is therefore dropped and the next one tried, and the result
		// is empty only when the list runs out.
		List<JsonRecord> recList = new ArrayList<>();
		while (!cacheFileList.isEmpty()) {
			CacheFile p = cacheFileList.removeFirst();
			readFromCacheFile(p.sequence, recList);
			totalSize -= p.size;
			if (!recList.isEmpty()) {
				break;
			}
		}
		return recList;
	}

	/**
	 * Read the chunk file data into JSON records.
	 *
	 * @param is
	 * @param recList
	 */
	private void loadChunkedCacheFile(InputStream is, List<JsonRecord> recList) throws IOException {

		try (ChunkInputStream ms = new ChunkInputStream(is))
		{
			// next() advances to the following chunk, and size() gives its length, which sizes the
			// buffer for one record.
			while (ms.next()) {
				int len = ms.size();
				byte[] data = new byte[len];
				ms.read(data,0,len);
				recList.add(new JsonRecord(data));
			}
		}
	}

	private void loadJsonCacheFile(InputStream is, List<JsonRecord> recList) throws IOException {
		
		// Cache files holding one JSON value per line
		try ( LineInputStream ls = new LineInputStream(is) )
		{
			// Each line holds one JSON value, which is parsed and re-encoded as a compressed
			// record.
			while (ls.next()) {
				try (JsonInputStream js = new JsonInputStream(ls)) {
					readJsonValue(js, recList);
				}
			}
		}
	}

	private void readJsonValue(JsonInputStream js, List<JsonRecord> recList) throws IOException {
		
		JsonNode json = js.readValue();
		try {
			try ( ByteArrayOutputStream ms2 = new ByteArrayOutputStream();
				  GZIPOutputStream zs = new GZIPOutputStream(ms2);
				  JsonOutputStream jo = new JsonOutputStream(zs) )
			{
				jo.writeValue(json);
				// Closed before toByteArray so that everything written through jo is in ms2 when
				// the bytes are taken.
				jo.close();
				// Cache records always in compressed format
				recList.add(new JsonRecord(ms2.toByteArray()));
			}
		}
		catch (IOException e) {
			// Wraps the failure with a cache-specific message; readFromCacheFile logs it and keeps
			// any records already added.
			throw new IOException("Failed to write cache JSON data. ", e);
		}
	}

	/**
	 * Reads the records of a cache file into the given list.
	 * 
	 * @param seqNumber
	 * @param recList
	 */
	private final void readFromCacheFile(int seqNumber, List<JsonRecord> recList) {
		File name = formFullCacheFileName(seqNumber);
		LOGGER.debug("Loading cache file " + name.getAbsolutePath());
		
		SanFile file = new SanFile(name);
		if (file.openAtomic()) {
			try ( InputStream is = new BufferedInputStream(new SanFileInputStream(file))) {
			    // Marking before reading one byte and resetting afterwards lets the chosen loader
			    // still see that first byte.
			    is.mark( 1 );
			    int marker = readMarker(is);
			    is.reset();
			    // The first byte picks the format: the chunk start marker, '{' for line-separated
			    // JSON, or -1 for an empty file. Any other byte is reported as corrupt, and the
			    // file yields no records.
			    if (marker == ChunkInputStream.getStartMarker()) {
			    	loadChunkedCacheFile(is, recList);
			    }
			    else if (marker == '{') {
			    	loadJsonCacheFile(is, recList);
			    }
			    else if (marker == -1) {
			    	// Zero length cache file
			    	LOGGER.debug("Zero length cache file: " + name.getName());
			    }
			    else {
			    	throw new IOException("Cache file " + name.getName() + " looks corrupt. Start marker: " + String.format("%02X ", marker));
			    }
			}
            catch (IOException e) {
				// Load errors are only logged; records read before the error stay in recList.
				LOGGER.error("Failed to load cache file '" + name.getName() + "':" + e.getMessage());
            }
		}
		else {
			// A failed open counts as a cache failure, and readNextCacheFile has already dropped
			// the entry from the list.
			debugInfo.numCacheFailure++;
			readFailedLockCount++;
			LOGGER.debug("Could not load cache file " + name.getPath());
		}
		
		file.close();
		// After close the file is expected to be gone; if it still exists, that is logged and
		// counted as a failure, so reading a cache file consumes it.
		if(IOUtils.exists(name)) {
			debugInfo.numCacheFailure++;
			LOGGER.error("File " + name.getPath() + " did not get deleted");
		}
	}

	private int readMarker(InputStream is) throws IOException
	{
		try {
		    // Returns -1 at end of stream, which the caller treats as a zero-length file.
		    return is.read();
		}
		catch (IOException e) {
			throw new IOException("Could not read the first byte marker to classify cache file. ", e);
		}
	}

}
