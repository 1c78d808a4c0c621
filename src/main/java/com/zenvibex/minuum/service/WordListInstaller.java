/*
 * Brings the app's data directory up to date for the disambiguation engine when the version code
 * changes. installDataFiles first runs version-gated migrations: the v7 layout becomes main.db,
 * top-level files move into packs/en, and the old icu directory is removed. It then makes sure
 * packs/en, caches and info.json exist. Next it refreshes reference.ver from assets and recopies
 * the ngram files and reference.db when the bundled numbers are higher. Finally it installs the
 * ICU data and registers its directory with DisambigTools. The migrations must run first because
 * they move files into the locations the copy steps check.
 */
package com.zenvibex.minuum.service;

import android.content.res.AssetManager;

import com.zenvibex.disambigtools.DisambigTools;
import com.zenvibex.disambigtools.Version;
import com.zenvibex.minuum.DeviceUtils;
import com.zenvibex.minuum.logging.MinuumLogger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class WordListInstaller {

	private static void upgradeFromV7(AssetManager assetManager, File datadir, int fromVersion, int toVersion) {
		// Runs only when an upgrade crosses into 8. For example, 7→12 runs it, but 8→12 and 5→7 do
		// not.
		if(fromVersion >= 8 || toVersion < 8) return;
		long start = System.currentTimeMillis();
		MinuumLogger.instance.verbose("Updating Data Files");
		
		File mainVer = new File(datadir, "main.ver");
		File mainDb = new File(datadir, "main.db");
		File localVersion = new File(datadir, "localVersion");
		File version = new File(datadir, "version");
		File staticwordlist = new File(datadir, "staticwordlist.db");
		// The delete results are only logged, so a file that is already missing does no harm.
		boolean result = localVersion.delete();
		MinuumLogger.instance.verbose("Trying to delete \"localVersion\" file. Result " + result);
		result = staticwordlist.delete();
		MinuumLogger.instance.verbose("Trying to delete \"staticwordlist.db\" file. Result " + result);
		result = version.delete();
		MinuumLogger.instance.verbose("Trying to delete \"version\" file. Result " + result);
		
		File mutablewordlist = new File(datadir, "mutablewordlist.db");
		
		// The old mutable word list becomes main.db, and main.ver gets schema 1 only if that
		// rename succeeded.
		result = mutablewordlist.renameTo(mainDb);
		MinuumLogger.instance.verbose("Trying to rename \"mutablewordlist.db\" file to \"main.db\". Result " + result);
		if(result) {
			Version v = new Version(mainVer.getAbsolutePath());
			v.setSchema(1);
			v.writeVersion(mainVer.getAbsolutePath());
			
		}
		MinuumLogger.instance.verbose("Took " + (System.currentTimeMillis() - start) + "ms to run updateA");
		start = System.currentTimeMillis();
	}
	
	private static void upgradeFromV8(AssetManager assetManager, File datadir, int fromVersion, int toVersion) {
		// Runs only when an upgrade crosses into 9. renameTo results are ignored, so files that do
		// not exist are skipped without error.
		if(fromVersion >= 9 || toVersion < 9) return;
		
		File packdir = new File(datadir, "packs");
		File defaultpackdir = new File(packdir, "en");
		if(!defaultpackdir.exists()) defaultpackdir.mkdirs();
		
		String[] toMove = {"main.ver", "main.db", "reference.db", "reference.ver", "ngramsbits", "ngramsbloom",
			"ngramshasher", "ngramsngram"
		};
		for(String filename : toMove) {
			new File(datadir, filename).renameTo(new File(defaultpackdir, filename));
		}
	}
	
	private static void removeIcuData(AssetManager assetManager, File datadir, int fromVersion, int toVersion) {
		// Only the old version is checked here, so any old code below 92 triggers the cleanup.
		if(fromVersion >= 92) return;
		
		// delete the obsolete icu data directory
		File icudir = new File(datadir, "icu");
		if(icudir.exists()) {
			File icudata = new File(icudir, "icudt50l.dat");
			if(icudata.exists())
				icudata.delete();
			// File.delete removes only empty directories, so any other file left in icu keeps the
			// directory in place.
			icudir.delete();
		}
		
	}
	
	
	public static void installDataFiles(AssetManager assetManager, File datadir, int oldversioncode, int versioncode) throws IOException {
		upgradeFromV7(assetManager, datadir, oldversioncode, versioncode);
		upgradeFromV8(assetManager, datadir, oldversioncode, versioncode);
		removeIcuData(assetManager, datadir, oldversioncode, versioncode);
		
		File packdir = new File(datadir, "packs");
		File defaultpackdir = new File(packdir, "en");
		// This is repeated here because upgradeFromV8 creates packs/en only when its version check
		// passes.
		if(!defaultpackdir.exists()) defaultpackdir.mkdirs();
		File cachesdir = new File(datadir, "caches");
		if(!cachesdir.exists()) cachesdir.mkdirs();
		//info.json file
		File infojson = new File(defaultpackdir, "info.json");
		BufferedOutputStream out = null;
		// info.json is written only when absent, so an existing pack description is never
		// overwritten.
		if(!infojson.exists()) {
			String infojsondata = "{\"date\": \"2013-11-12T20:57:17.883751\", \"jsonformat\": 1, \"shortname\": \"en\", \"packversion\": 1, \"name\": \"English\"}";
			try {
				out = new BufferedOutputStream(new FileOutputStream(infojson));
				byte[] rawdata = infojsondata.getBytes();
				out.write(rawdata, 0, rawdata.length);
			} finally {
				if(out != null) out.close();
			}
		}
		
		File reference_ver = new File(defaultpackdir, "reference.ver");
		MinuumLogger.instance.verbose("Read old copy of reference.ver");
		// The installed version is read before the asset overwrites reference.ver, so the two can
		// be compared below.
		Version referenceOld = new Version(reference_ver.getAbsolutePath());
		InputStream aInputStream = null;
		FileOutputStream aOutputStream = null;
		try {
			MinuumLogger.instance.verbose("Copy latest reference.ver");
	        aInputStream = assetManager.open("disambigdata/en/reference.ver");
	        aOutputStream = new FileOutputStream(reference_ver);
	        DeviceUtils.copyStream(aInputStream, aOutputStream);
	        aInputStream.close();
	        aOutputStream.close();
		} catch (IOException ioe) {
	        ioe.printStackTrace();
	        // An IOException propagates to the caller. Any other exception is only printed, and
	        // the "new" version is then read from whatever is on disk.
	        throw ioe;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		MinuumLogger.instance.verbose("Read new copy of reference.ver");
		Version referenceNew = new Version(reference_ver.getAbsolutePath());
		File main_ver = new File(defaultpackdir, "main.ver");
		try {
			MinuumLogger.instance.verbose("Copy ngram files");
			
			for(String filename : new String[] {"ngramsngram", "ngramsbits", "ngramsbloom", "ngramshasher"}) {
				// force is true only when the bundled ngram number is higher; files that are
				// missing are copied either way. For example, old 3 and new 4 recopy all four
				// files.
				WordListInstaller.copyAsset(filename, defaultpackdir, assetManager, referenceNew.getNgram() > referenceOld.getNgram());
			}
			Version mainOld = new Version(main_ver.getAbsolutePath());
			// main.ver records the bundled ngram number, so the installed pack matches the files
			// just copied.
			mainOld.setNgram(referenceNew.getNgram());
			mainOld.writeVersion(main_ver.getAbsolutePath());
			
			MinuumLogger.instance.verbose("Copy reference.db");
			// reference.db is forced when either the vocab or the schema number rose, for example
			// schema 1→2 with vocab unchanged.
			WordListInstaller.copyAsset("reference.db", defaultpackdir, assetManager, referenceNew.getVocab() > referenceOld.getVocab() || referenceNew.getSchema() > referenceOld.getSchema());
		} catch(IOException ioe) {
			ioe.printStackTrace();
			// Restoring the old numbers makes the next run see a higher bundled version again and
			// retry the forced copies.
			referenceOld.writeVersion(reference_ver.getAbsolutePath());
			throw ioe;
		}
		
		try {
			File icuData = new File(datadir, "icu-1"); 
			
			// ICU data is copied only when icu-1 is absent. The contents of an existing directory
			// are not checked.
			if(!icuData.exists()) {
				MinuumLogger.instance.verbose("mkdir icu");
				icuData.mkdir();
				MinuumLogger.instance.verbose("Copying: icudt50l.dat");
				File dataFile = new File(icuData, "icudt50l.dat");
				aOutputStream = new FileOutputStream(dataFile);	

		        aInputStream = assetManager.open("icudt50l.dat");
		        DeviceUtils.copyStream(aInputStream, aOutputStream);
		        aInputStream.close();
		        aOutputStream.close();
			}
			DisambigTools.setIcuDataDir(icuData.getAbsolutePath());
		} catch(IOException ioe) {
			ioe.printStackTrace();
			// Removing icu-1 after a failed copy makes the next run copy it again instead of
			// skipping a partial directory.
			deleteRecursively(new File(datadir, "icu-1"));
			throw ioe;
		}
	}
	
	public static void clearCaches(AssetManager assetManager, File datadir) {
		File cachesdir = new File(datadir, "caches");
		// deleteRecursively also removes the caches directory itself, so it is recreated empty.
		deleteRecursively(cachesdir);
		if(!cachesdir.exists()) cachesdir.mkdirs();
	}
	
	static void deleteRecursively(File file) {
		if(file.isDirectory()) {
			// Children are deleted before their parent because File.delete fails on a directory
			// that is not empty.
			for(File f : file.listFiles()) {
				deleteRecursively(f);
			}
		}
		file.delete();
	}
	
    static void copyAsset(String filename, File dir, AssetManager assetManager, boolean force) throws IOException {
    	InputStream aInputStream = null;
    	FileOutputStream aOutputStream = null;

        // now open and write
        try {
        	File outFile = new File(dir, filename);
        	// Copies when the target is missing or force is set. The source is always
        	// disambigdata/en/<filename>, whatever dir is.
        	if(!outFile.exists() || force){
	        	MinuumLogger.instance.verbose("Copying: " + filename);
	            aInputStream = assetManager.open("disambigdata/en/"+filename);
	            aOutputStream = new FileOutputStream(outFile);
	            DeviceUtils.copyStream(aInputStream, aOutputStream);
	            aInputStream.close();
	            aOutputStream.close();
        	}
        } catch (IOException ioe) {
            ioe.printStackTrace();
            throw ioe;
        }
    }
}
