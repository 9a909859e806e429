/*
 * Keeps a single registry of games, keyed by id, that loadGames fills in two stages. First it
 * prepares the project folder on storage. Each game bundled as a zip asset is extracted when it is
 * missing or older than the copy in the archive, and each zip in the downloads subfolder is
 * installed the same way. Then every folder holding a description file becomes a local holder, and
 * the bundled slot list XML adds remote holders for unknown ids or refreshes older ones. Version
 * gates apply at each step, and the current holder id set by setCurrentHolder feeds the path
 * helpers.
 */
package com.core.engine.loader;

import android.content.Context;
import android.content.res.AssetManager;

import com.core.Constants;
import com.core.CoreApplication;
import com.core.engine.activities.BaseActivity;
import com.core.engine.activities.LoadingActivity;
import com.core.engine.loader.exceptions.NotEnoughSpace;
import com.core.engine.services.slots.SlotInfo;
import com.core.engine.utils.AndroidUtil;
import com.core.engine.utils.LogUtil;
import com.core.engine.utils.ResourceUtil;
import com.core.engine.utils.SessionData;
import com.core.engine.utils.XmlUtil;
import com.core.engine.utils.ZipUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class GameManager {

	/**
	 * Asset directory of bundled game zips; each asset name doubles as the folder name the game is
	 * extracted into.
	 */
	private static final String DEFAULT_GAMES = "defaultGames";
	public static final String DESCRIPTION_FILE = "description.xml";
	/**
	 * Local descriptions, remote slot infos and parsed XML slots are all rejected when their
	 * description version differs from this.
	 */
	public static final int EXPECTED_DESCRIPTION_VERSION = 2;

	/**
	 * Keyed by holder id, so a later holder with the same id replaces the earlier one. It is a
	 * concurrent map because checkLevel iterates it without taking the instance lock.
	 */
	private final Map<String, GameHolder> mGames = new ConcurrentHashMap<String, GameHolder>();
	private String mCurrentId;
	/**
	 * Version of the last slot list applied by processRemoteGamesList; lists whose version is not
	 * above it are skipped.
	 */
	private int mSlotListVersion = 0;

	private static GameManager sInstance;

	private GameManager() {
	}

	/**
	 * Lazily created, with class-level synchronization so only one instance is ever built.
	 */
	public static synchronized GameManager getInstance() {
		if (sInstance == null) {
			sInstance = new GameManager();
		}
		return sInstance;
	}

	public synchronized List<GameHolder> getGames() {
		List<GameHolder> games = new ArrayList<GameHolder>();
		games.addAll(mGames.values());

		// Orders by minimum level ascending, then by name. For example, (1,"B"), (1,"A"), (0,"C")
		// sorts to C, A, B.
		Collections.sort(games, new Comparator<GameHolder>() {
			@Override
			public int compare(GameHolder lhs, GameHolder rhs) {
				int lhsLevel = lhs.getMinLevel();
				int rhsLevel = rhs.getMinLevel();
				return lhsLevel < rhsLevel ? -1 : lhsLevel > rhsLevel ? 1 : lhs.getName().compareTo(rhs.getName());
			}
		});

		return games;
	}

	public synchronized GameHolder getHolder(String id) {
		return mGames.get(id);
	}

	/**
	 * Looks up the id last stored by setCurrentHolder through the synchronized getHolder.
	 */
	public GameHolder getCurrentHolder() {
		return getHolder(mCurrentId);
	}

	public synchronized void setCurrentHolder(String id, BaseActivity baseActivity,
			LoadingActivity.IProgressCallback callback) {
		// The id is stored even when no holder matches it, so later lookups of the current holder
		// find nothing.
		this.mCurrentId = id;
		GameHolder currentHolder = getCurrentHolder();
		if (currentHolder != null) {
			currentHolder.refresh(baseActivity, callback);
		}
	}

	/**
	 * Runs without the instance lock; iteration over the concurrent map tolerates loading
	 * happening at the same time.
	 */
	public void checkLevel(int level) {
		LogUtil.w(this, MessageFormat.format("Checking level: {0}", level));
		Collection<GameHolder> games = mGames.values();
		for (GameHolder holder : games) {
			holder.checkLevel(level);
		}
	}

	/**
	 * Requires setCurrentHolder to have chosen a known id first, since the holder is dereferenced
	 * directly.
	 */
	public String getCurrentPath(String subPath) {
		return getCurrentHolder().getPath(subPath);
	}

	/**
	 * For example, id "slot1" gives "slot1.fun-preview" or "slot1.preview".
	 */
	public String getPreviewName(String id, boolean isFunPreview) {
		return MessageFormat.format("{0}.{1}", id, isFunPreview ? "fun-preview"
				: "preview");
	}

	/**
	 * No separator is inserted between the project folder and subPath.
	 */
	public String getGamePath(String subPath) {
		return MessageFormat.format("{0}{1}", Constants.PROJECT_FULL_FOLDER, subPath);
	}

	/**
	 * Returns null when the description can't be read or has an unexpected version. loadLocalGames
	 * treats null as an unsupported game and deletes its folder.
	 */
	private GameHolder createLocalHolder(File descriptionFile) {
		GameHolder holder = null;
		try {
			holder = new GameHolder(descriptionFile);

			if (holder.getDescriptionVersion() != EXPECTED_DESCRIPTION_VERSION) {
				LogUtil.w(this, MessageFormat.format(
						"Game holder [{0}] has wrong description version: [{1}] (expected version: [{2}]). Ignoring...", holder.getId(),
						holder.getDescriptionVersion(), EXPECTED_DESCRIPTION_VERSION));
				holder = null;
			}
		} catch (FileNotFoundException e) {
			LogUtil.e(this, e);
		} catch (IOException e) {
			LogUtil.e(this, e);
		}

		return holder;
	}

	/**
	 * Does no I/O and only gates on the slot info's description version.
	 */
	private GameHolder createRemoteHolder(Context context, SlotInfo slotInfo) {
		GameHolder holder = null;

		if (slotInfo.getDescriptionVersion() == EXPECTED_DESCRIPTION_VERSION) {
			holder = new GameHolder(context, slotInfo);
		} else {
			LogUtil.w(this, MessageFormat.format(
					"Slot info [{0}] has wrong description version: [{1}] (expected version: [{2}]). Ignoring...", slotInfo.getId(),
					slotInfo.getDescriptionVersion(), EXPECTED_DESCRIPTION_VERSION));
		}

		return holder;
	}

	/**
	 * The old folder is deleted before the space check, so a NotEnoughSpace failure leaves the
	 * game uninstalled. The size comes from a separate pass over the asset zip; for example, 50 MB
	 * needed against 40 MB free throws.
	 */
	private void unzipGame(AssetManager assets, File folder, String entry) throws IOException {
		ResourceUtil.deleteRecursive(new File(folder, entry));

		LogUtil.i(this, MessageFormat.format("LOADER: Unzipping game [{0}] from [{1}]...", entry, DEFAULT_GAMES));

		long size = getUncompressedZipSize(assets, DEFAULT_GAMES, entry);
		long freeSpace = folder.getFreeSpace();
		LogUtil.d(this, MessageFormat.format("Slot size {0} free space {1}", size, freeSpace));

		if (size > freeSpace) {
			throw new NotEnoughSpace(size, freeSpace);
		}

		unzipGameFromAsset(assets, DEFAULT_GAMES, folder, entry);
	}
	
	private void unzipGameFromAsset(AssetManager assets, String dir, File destFolder, String entry) 
			throws IOException {
		
		// Builds the asset path as dir + separator + entry, such as "defaultGames/slot1".
		InputStream stream = assets.open(MessageFormat.format("{0}{1}{2}", dir, File.separator,
				entry));
				
		File destFile = new File(destFolder, entry);
		
		ZipInputStream inStream = new ZipInputStream(stream);
		ZipUtil.extractZip(inStream, destFile.getPath());			
	}
		
	/**
	 * Counterpart for a zip on disk, with the same order: delete the old folder, check space, then
	 * extract.
	 */
	public synchronized void unzipGame(File zipFile, File destFolder, String entry) throws IOException {
		
		ResourceUtil.deleteRecursive(new File(destFolder, entry));

		LogUtil.i(this, MessageFormat.format("LOADER: Unzipping game [{0}] from [{1}]...", entry, zipFile));

		long size = getUncompressedZipSize(zipFile);
		long freeSpace = destFolder.getFreeSpace();
		LogUtil.d(this, MessageFormat.format("Slot size {0} free space {1}", size, freeSpace));

		if (size > freeSpace) {
			throw new NotEnoughSpace(size, freeSpace);
		}

		unzipGameFromZip(zipFile, destFolder, entry);
	}
	
	private long getUncompressedZipSize(AssetManager assets, String dir, String fileName) 
			throws IOException {
		
		InputStream stream = assets.open(MessageFormat.format("{0}{1}{2}", dir,
				File.separator, fileName));
		
		ZipInputStream inStream = new ZipInputStream(stream);
		return ZipUtil.getUncompressedSize(inStream);
	}
	
	private long getUncompressedZipSize(File zipFile) throws IOException {		
		return ZipUtil.getUncompressedSize(zipFile);
	}
		
	/**
	 * Static synchronized, so it locks on the class rather than the instance and serializes with
	 * getInstance and parseXml.
	 */
	private static synchronized void unzipGameFromZip(File zipFile, File destFolder, String entry) 
			throws IOException {

		InputStream stream = new FileInputStream(zipFile);

		File destFile = new File(destFolder, entry);

		ZipInputStream inStream = new ZipInputStream(stream);
		ZipUtil.extractZip(inStream, destFile.getPath());
	}

	/**
	 * Extracts only the description to the temp folder and compares versions before doing a full
	 * extraction. Returns true only when the whole game was extracted. On an IOException the
	 * destination folder is deleted and the error is rethrown; the temporary description is
	 * deleted in every case.
	 */
	private boolean compareVersionsAndUnzip(AssetManager assets, File folder, String entry)
			throws IOException {

		boolean unzipped = false;

		LogUtil.d(this, MessageFormat.format("LOADER: Unzipping settings for [{0}]...", entry));

		// Used only to form the asset path "defaultGames/<entry>".
		File zipFile = new File(DEFAULT_GAMES, entry);
		File descFile = unzipFileFromAsset(assets, zipFile, DESCRIPTION_FILE);

		// When no description file comes back, nothing is extracted and false is returned.
		if (descFile != null) {
			try {				
				if (shouldUpdate(descFile, folder)) {
					unzipGame(assets, folder, entry);
					unzipped = true;					
				}
			} catch (IOException e) {
				folder.delete();
				throw e;
			} finally {
				descFile.delete();
			}
		}

		return unzipped;
	}

	/**
	 * entry is the game name without ".zip". The zip is deleted in the finally block whether it
	 * was installed, skipped or failed, so each download is tried only once.
	 */
	private boolean compareVersionsAndUnzipIfZip(File destFolder, File srcFolder, String entry)
			throws IOException {
		
		boolean unzipped = false;
		
		File zipFile = new File(srcFolder, entry + ".zip");
		if (zipFile.exists() && zipFile.isFile()) {						
			File descFile = unzipFileFromFile(zipFile, DESCRIPTION_FILE);
		
			try {
				if (descFile != null) {
					try {
						if (shouldUpdate(descFile, destFolder)) {							
							unzipGameFromZip(zipFile, destFolder, entry);
							unzipped = true;
						}
					} catch (IOException e) {
						destFolder.delete();
						throw e;
					} 
				}
			} finally {
				if (descFile != null) {
					descFile.delete();
				}
				
				zipFile.delete(); // delete anyway
			}			
		}
		
		return unzipped;
	}
	
	/**
	 * Returns false when the archive description is unsupported. Otherwise it returns true when
	 * there is no installed folder, no installed description, or an unreadable one, and else
	 * compares versions. For example, installed 3 against archive 4 gives true, and 4 against 4
	 * gives false.
	 */
	private boolean shouldUpdate(File inDescFile, File destFolder) {
		boolean shouldUpdate = true;
		
		GameHolder zipHolder = createLocalHolder(inDescFile);
		if (zipHolder != null) {
			// The installed folder is found by the id inside the archive description, not by the
			// zip entry name.
			File oldFolder = new File(destFolder, zipHolder.getId());
			if (oldFolder.exists() && oldFolder.isDirectory()) {
				File oldDescFile = new File(oldFolder, DESCRIPTION_FILE);
				if (oldDescFile.exists()) {
					GameHolder oldHolder = createLocalHolder(oldDescFile);
					if (oldHolder != null) {											
						shouldUpdate = oldHolder.getVersion() < zipHolder.getVersion();

						LogUtil.i(this, MessageFormat.format(
								"LOADER: ID [{0}] - version: {1}, zip version from [{2}]: {3}, need update: {4}",
								oldHolder.getId(), oldHolder.getVersion(), 
								inDescFile.getAbsolutePath(), zipHolder.getVersion(),
								shouldUpdate));
					}
				}
			}			
		} else {
			shouldUpdate = false;
		}
		
		return shouldUpdate;
	}
	
	/**
	 * The description lands in the project temp folder, and the caller must delete it.
	 */
	private File unzipFileFromAsset(AssetManager assets, File zipFile, String entry)
			throws IOException {

		InputStream stream = assets.open(zipFile.getPath());
		ZipInputStream inStream = new ZipInputStream(stream);
		return ZipUtil.extractFileFromZip(inStream, entry, Constants.PROJECT_TEMP_FOLDER);
	}
	
	private File unzipFileFromFile(File zipFile, String entry)
			throws IOException {

		InputStream stream = new FileInputStream(zipFile);
		ZipInputStream inStream = new ZipInputStream(stream);
		return ZipUtil.extractFileFromZip(inStream, entry, Constants.PROJECT_TEMP_FOLDER);
	}
		
	/**
	 * Prepares the slot folders: updates default games from the assets and
	 * installs downloaded game zips.
	 */
	private boolean initSlotFolders(AssetManager assets) throws IOException {
		// When storage isn't writeable nothing is prepared, and loadGames skips loading entirely.
		boolean isReady = AndroidUtil.isStorageWriteable();

		if (isReady) {
			String[] games = assets.list(DEFAULT_GAMES);

			// Holds the bundled games still awaiting full extraction; names handled earlier are
			// removed before the final loop.
			Set<String> gamesSet = new HashSet<String>();
			Collections.addAll(gamesSet, games);
			LogUtil.i(this, MessageFormat.format("Default games found: {0}", gamesSet));

			File folder = new File(Constants.PROJECT_FULL_FOLDER);
			String[] files = folder.list();

			// A null listing means the folder can't be listed. It is created, and every bundled
			// game then falls through to the final extraction loop.
			if (files == null) {
				folder.mkdirs();
			} else {

				for (String file : files) {
					try {
						File dir = new File(folder, file);

						// Only installed names matching a bundled asset are checked. A plain file
						// with such a name is deleted and stays in the set, so the game is freshly
						// extracted below.
						if (gamesSet.contains(file)) {
							if (dir.isDirectory()) {								
								File descFile = new File(dir, DESCRIPTION_FILE);
								if (descFile.exists()) {
									compareVersionsAndUnzip(assets, folder, file);
									// Removed whether or not an update happened, since the
									// installed copy is now current. A folder without a
									// description stays in the set and is reinstalled at the end.
									gamesSet.remove(file);
								}
							} else {
								dir.delete();
							}
						}
					} catch (IOException e) {
						LogUtil.e(this, e);
					}
				}
			}
			
			File dir = new File(folder, "downloads");
			if (dir.exists() && dir.isDirectory()) {
				String[] downloads = dir.list();
				for (String file : downloads) {
					// Removes every ".zip" occurrence, e.g. "slot1.zip" becomes "slot1". A name
					// like "readme.txt" points to a non-existent "readme.txt.zip" and is skipped.
					String entry = file.replace(".zip", "");					
					LogUtil.d(this, MessageFormat.format("Checking zip file: {0}, game: {1}", file, entry));
					
					if (compareVersionsAndUnzipIfZip(folder, dir, entry)) {
						// A game installed from downloads is not overwritten later by its bundled
						// asset.
						gamesSet.remove(entry);
					} 
				}
			}

			// Remaining bundled games are extracted without a version check; a failure is logged
			// and the loop goes on.
			for (String game : gamesSet) {
				try {
					unzipGame(assets, folder, game);
				} catch (IOException e) {
					LogUtil.e(this, e);
				}
			}

		}

		return isReady;
	}

	/**
	 * Returns the size of the map, which is never cleared, so earlier loads count too. An
	 * IOException from folder preparation is logged and the current count returned.
	 */
	public synchronized int loadGames(Context context) {
		try {
			if (initSlotFolders(context.getAssets())) {
				loadLocalGames();
				loadRemoteGamesList(context);
			}
			
		} catch (IOException e) {
			LogUtil.e(this, e);
		}
	
		return mGames.size();
	}

	/**
	 * Reads the level once and applies it to each new holder. Entries without a description file,
	 * such as the downloads folder, are ignored.
	 */
	private void loadLocalGames() {
		int level = SessionData.getInstance().getLevel();

		File folder = new File(Constants.PROJECT_FULL_FOLDER);
		
		File[] games = folder.listFiles();
		if (games != null) {

			for (File game : games) {
				File descFile = new File(game, DESCRIPTION_FILE);

				if (descFile.exists()) {

					GameHolder holder = createLocalHolder(descFile);

					if (holder != null) {
						holder.checkLevel(level);
						mGames.put(holder.getId(), holder);

						LogUtil.i(this, MessageFormat.format("Added new local holder: {0}", holder));
					} else {
						LogUtil.i(this, MessageFormat.format("Removing unsupported game: [{0}]...", game));
						ResourceUtil.deleteRecursive(game);
					}
				}
			}
		}
	}
	
	private void loadRemoteGamesList(Context context) throws IOException {

		try {
			// The slot list is read from the bundled assets, not from the network.
			final String SLOTS_FILE = MessageFormat.format("cache{0}slots.xml", File.separator);

			InputStream stream = context.getAssets().open(SLOTS_FILE);
			Document doc = ResourceUtil.createDocument(stream);

			List<SlotInfo> games = new ArrayList<SlotInfo>();
			// Returns the static parsed version. When the XML isn't newer, the list stays empty
			// and processRemoteGamesList compares that older version with mSlotListVersion.
			int version = parseXml(doc, games);
			processRemoteGamesList(context, games, version);

		} catch (ParserConfigurationException e) {
			LogUtil.e(this, e);
		} catch (SAXException e) {
			LogUtil.e(this, e);
		} catch (Exception e) {
			// Any other failure, runtime ones included, is logged, so loading ends with only the
			// local games added.
			LogUtil.e(this, e);
		}
	}

	private void processRemoteGamesList(Context context, List<SlotInfo> games, int version) {
		LogUtil.d(this, MessageFormat.format("Processing remote games list: [{0}] slots, version [{1} ({2})]",
				games.size(), version, mSlotListVersion));

		// Holders are never removed here; slots missing from a newer list remain registered.
		if (version > mSlotListVersion) { // do not process same or older version
			int level = SessionData.getInstance().getLevel();
			for (SlotInfo slotInfo : games) {
				GameHolder holder = getHolder(slotInfo.getId());

				if (holder == null) {
					holder = createRemoteHolder(context, slotInfo);
					if (holder != null) {
						holder.checkLevel(level);
						mGames.put(holder.getId(), holder);

						LogUtil.i(this, MessageFormat.format("Added new remote holder: {0}", holder));
					}
				} else {
					// For example, installed version 3 with slot version 5 calls setSlotInfo,
					// while 5 against 5 leaves the holder untouched.
					if (holder.getVersion() < slotInfo.getVersion()) { // update if needed
						holder.setSlotInfo(context, slotInfo, level);
					}
				}
			}

			mSlotListVersion = version;
		}
	}

	/**
	 * Last slot list version parsed by parseXml. It is static and kept separately from the
	 * instance's mSlotListVersion.
	 */
	private static int sVersion = 0;

	/**
	 * Reads the root "version" and parses only when it exceeds sVersion; for example, 3 then 4
	 * parses and stores 4, and a second 4 leaves out untouched. Each child element becomes a
	 * SlotInfo, with url, preview and fun-preview child tags matched case-insensitively.
	 */
	public static synchronized int parseXml(Document doc, List<SlotInfo> out) {
		Node documentElement = doc.getDocumentElement();
		int version = XmlUtil.getAttributeIntValue(documentElement, "version");
		LogUtil.i(SlotInfo.class, MessageFormat.format("Downloaded list version: [{0}], parsed version: [{1}]",
				version, sVersion));

		if (sVersion < version) { // check version otherwise do nothing
			out.clear();

			NodeList nodeList = documentElement.getChildNodes();
			for (int i = 0; i < nodeList.getLength(); i++) {
				Node node = nodeList.item(i);
				if (node instanceof Element) {
					int minAppVersion = XmlUtil.getAttributeIntValue(node, "minAppVersion");
					
					// For example, minAppVersion 12 with app version code 10 skips the slot.
					if (minAppVersion <= CoreApplication.getVersionCode()) {
						SlotInfo info = new SlotInfo();
	
						info.setMinAppVersion(minAppVersion);
											
						info.setGeneralInformation(node);
						
						int descVersion = info.getDescriptionVersion();
						if (descVersion != EXPECTED_DESCRIPTION_VERSION) {
							LogUtil.w(SlotInfo.class, MessageFormat.format(
									"XML: Slot info [{0}] has wrong description version: [{1}] (expected version: [{2}]). Ignoring...", 
									info.getId(), descVersion, EXPECTED_DESCRIPTION_VERSION));
						} else {
							NodeList childNodes = node.getChildNodes();
							for (int j = 0; j < childNodes.getLength(); j++) {
								Node item = childNodes.item(j);
								if (item instanceof Element) {
									String tag = item.getNodeName();
									String textContent = item.getTextContent();
	
									if (tag.equalsIgnoreCase("url")) {
										info.setUrl(textContent);
									}
	
									if (tag.equalsIgnoreCase("preview")) {
										info.setPreview(item);
									}
	
									if (tag.equalsIgnoreCase("fun-preview")) {
										info.setFunPreview(item);
									}
								}
							}
							out.add(info);
						}
					}
				}
			}

			sVersion = version;
		} else {
			LogUtil.w(SlotInfo.class, MessageFormat.format("Same or older slot list version found: [{0}], current version: [{1}]",
					version, sVersion));
		}
		return sVersion;
	}

	/**
	 * Returns 0 when the project folder doesn't exist, otherwise the free bytes reported for its
	 * partition.
	 */
	public long getFreeSpace() {
		File folder = new File(Constants.PROJECT_FULL_FOLDER);
		if (folder == null || !folder.exists()) {
			return 0;
		}

		long freeSpace = folder.getFreeSpace();
		return freeSpace;
	}
}
