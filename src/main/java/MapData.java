/*
 * Saves and restores progress fields held in GameCanvas through record 1 of the HPGameSave record
 * store, and loads a level's binary map resources into arrays of shorts. On a new device loadGame
 * must run before saveGame, since only loadGame creates the store and its record. loadMap reads
 * the left and top edges that loadSpriteData and loadMapRects subtract from every coordinate, so
 * it must run before them. layerCount decides how many tile layers loadMap expects. The image
 * loaders and the two release methods fill and clear the tile, shadow and map arrays.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * 地图
 * 
 */
public class MapData {
	/**
	 * Writes the fields in the exact order loadGame reads them. Array lengths are not stored, so
	 * weaponAmmo and topScores must have the same length at save and at load. With 3 slots and 5
	 * high scores the record is 1+1+16+2+6+1+20 = 47 bytes.
	 */
	public static void saveGame() {
		System.out.println("saveGameData");
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			dos.writeBoolean(GameCanvas.levelSelectUnlocked);//开启选关
			dos.writeByte(GameCanvas.currentLevel);//保存关卡
			dos.writeInt(GameCanvas.score);//保存得分
			dos.writeInt(GameCanvas.shotScore);//保存得分
			dos.writeInt(GameCanvas.killScore);//保存得分
			dos.writeInt(GameCanvas.bossScore);//保存得分
			// writeShort keeps only the low 16 bits and writeByte only the low 8, and loadGame
			// reads them back signed. A level above 127, for example, comes back negative.
			dos.writeShort(GameCanvas.playerLife);//保存血量
			for (int i = 0; i < GameCanvas.weaponAmmo.length; i++)
				dos.writeShort(GameCanvas.weaponAmmo[i]);//子弹数量
			dos.writeByte(GameCanvas.grenadeCount);
			for (int i = 0; i < GameCanvas.topScores.length; i++)
				dos.writeInt(GameCanvas.topScores[i]);//高分数量

			// DataOutputStream writes straight through to the array stream, so the bytes are
			// complete before either stream is closed.
			byte[] buffer = baos.toByteArray();
			baos.close();
			dos.close();
			// The create flag is false, so if loadGame has never run, opening throws into the
			// outer catch and nothing is saved.
			RecordStore rs = RecordStore.openRecordStore("HPGameSave", false);
			try {
				// Record 1 is the record that loadGame adds on first run. If the write fails, only
				// the message is printed, and the store is still closed.
				rs.setRecord(1, buffer, 0, buffer.length);
			} catch (Exception e) {
				System.out.println("saveGameData fail");
			}
			rs.closeRecordStore();
			System.out.println("saveGameData OK!");//保存成功
		} catch (Exception er) {
			System.out.println("saveGameData FAIL!");//保存失败
			er.printStackTrace();
		}
	}

	public static void loadGame() {

		System.out.println("Now loadGameData!");
		RecordStore rs = null;
		// Reading happens only when the store already existed. The first-run path and any other
		// store error leave this false, so the GameCanvas fields keep their current values.
		boolean opened = false;
		ByteArrayInputStream bais = null;
		try {
			rs = RecordStore.openRecordStore("HPGameSave", false);
			opened = true;
		} catch (RecordStoreNotFoundException er) {
			// First run: the store did not exist, so it is created with one empty record, giving
			// saveGame a record 1 to overwrite. opened stays false, so nothing is read on this call.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream os = new DataOutputStream(baos);
			try {
				// Nothing was written to os, so buffer has length 0 and the record added below is
				// empty.
				byte[] buffer = baos.toByteArray();
				baos.close();
				os.close();
				rs = RecordStore.openRecordStore("HPGameSave", true);
				// A new record store hands out record ID 1 to its first record, which is the ID
				// that saveGame overwrites and the read below fetches.
				rs.addRecord(buffer, 0, buffer.length);//添加保存一条进去
				rs.closeRecordStore();
			} catch (Exception ex) {
			}

		} catch (RecordStoreException ex) {
		}
		System.out.println(opened);
		if (opened) {
			try {
				// getRecord returns null for a record with no data. That is the state after
				// first-run creation and before any saveGame.
				byte[] buffer = rs.getRecord(1);
				if (buffer == null) {
					System.out.println("buffer == null");
					rs.closeRecordStore();
					return;
				}
				System.out
						.println("buffer.length\t"
								+ buffer.length);
				bais = new ByteArrayInputStream(buffer);
				DataInputStream dis = new DataInputStream(bais);
				// Reads follow saveGame's write order exactly. A record that is too short throws
				// EOFException into the catch below, and the fields read before that point keep
				// their new values.
				GameCanvas.levelSelectUnlocked = dis.readBoolean();
				System.out.println("开启选关：" + GameCanvas.levelSelectUnlocked);
				GameCanvas.currentLevel = dis.readByte();
				System.out.println("保存关卡：" + GameCanvas.currentLevel);
				GameCanvas.score = dis.readInt();
				System.out.println("游戏最高分：" + GameCanvas.score);
				GameCanvas.shotScore = dis.readInt();
				System.out.println("射击得分：" + GameCanvas.shotScore);
				GameCanvas.killScore = dis.readInt();
				System.out.println("杀敌得分：" + GameCanvas.killScore);
				GameCanvas.bossScore = dis.readInt();
				System.out.println("BOSS得分：" + GameCanvas.bossScore);
				GameCanvas.playerLife = dis.readShort();
				System.out.println("主角生命：" + GameCanvas.playerLife);
				for (int i = 0; i < GameCanvas.weaponAmmo.length; i++) {
					GameCanvas.weaponAmmo[i] = dis.readShort();
					System.out.println("保存子弹："+i+"数量：" + GameCanvas.weaponAmmo[i]);
				}
					
				GameCanvas.grenadeCount = dis.readByte();
				for (int i = 0; i < GameCanvas.topScores.length; i++) {
					GameCanvas.topScores[i] = dis.readInt();
					System.out.println("高分榜："+i+"数量：" + GameCanvas.topScores[i]);
				}
				bais.close();
				dis.close();
				System.out.println("loadGameData OK!");
			} catch (Exception ex) {
				System.out.println("loadGameData FAIL!");
				ex.printStackTrace();
			}
			// The store is closed whether or not the read succeeded, balancing the open above.
			try {
				rs.closeRecordStore();

			} catch (Exception er) {
				er.printStackTrace();
			}
		}

	}
	// 地图层数
	public byte layerCount;

	public int mapWidth;

	public int mapHeight;

	private short mapLeftEdge;

	private short mapTopEdge;

	public int drawMarginX;

	public int drawMarginY;

	// 贴图
	public Image[] tileImages;

	public ImageLoader imageLoader;

	// 绘制地图底层
	public short[][] groundTiles;

	// 绘制地图上层
	public short[][] topTiles;

	// 绘制地图上层
	public int topCount;

	// 天空
	public short[][] skyTiles;

	public short[][] shadows;

	// 碰撞块
	public short[][] blockRects;

	// 阻挡块数
	public byte blockCount;

	// 地图精灵个数
	public int spriteCount;

	// 地图精灵
	public short[][] spriteData;

	// 阴影图片
	public Image[] shadowImages;

	public MapData() {
	}

	/**
	 * A layerCount of 2 makes loadMap read the ground and top layers and skip the sky. The
	 * no-argument constructor leaves it 0, so there loadMap reads only ground, and it also leaves
	 * imageLoader null.
	 */
	public MapData(byte mode, int x, int y) {
		layerCount = 2;
		drawMarginX = 149;
		drawMarginY = 118;
		imageLoader = new ImageLoader();
	}

	public short getMapLeftEdge() {
		return mapLeftEdge;
	}

	public short getMapTopEdge() {
		return this.mapTopEdge;
	}

	public void loadSpriteData(String path) {
		System.out.println("Now Init SpriteData!");
		try {
			// The resource is looked up from MapData's class, so paths need a leading slash.
			InputStream is = getClass().getResourceAsStream(path);
			DataInputStream dis = new DataInputStream(is);
			spriteCount = dis.readInt();
			System.out.println("地图精灵个数：" + spriteCount);
			// Each sprite record is 13 bytes: a byte, an int X, an int Y, then four bytes. The
			// coordinates become relative to the map edges; for example, X 500 with mapLeftEdge
			// 100 is stored as 400, cut to short.
			spriteData = new short[spriteCount][7];
			for (int i = 0; i < spriteData.length; i++) {
				spriteData[i][0] = dis.readByte();
				spriteData[i][1] = (short) (dis.readInt() - mapLeftEdge);// 相对左边缘的X
				spriteData[i][2] = (short) (dis.readInt() - mapTopEdge);// 相对上边缘的Y
				spriteData[i][3] = dis.readByte();
				spriteData[i][4] = dis.readByte();
				spriteData[i][5] = dis.readByte();
				spriteData[i][6] = dis.readByte();
				System.out.println(spriteData[i][0] + " " + spriteData[i][1]
						+ " " + spriteData[i][2] + " " + spriteData[i][3] + " "
						+ spriteData[i][4] + " " + spriteData[i][5] + " "
						+ spriteData[i][6]);
			}
			dis.close();
		} catch (IOException er) {
			er.printStackTrace();
		}
		System.out.println("Init SpriteData End!");
	}

	public void loadMap(String path) {
		System.out.println("Now Init Map!");
		try {
			InputStream is = getClass().getResourceAsStream(path);
			DataInputStream dis = new DataInputStream(is);
			// The header is four shorts, in the order left edge, width, top edge, height.
			short[] mapEdges = new short[4];
			for (int i = 0; i < mapEdges.length; i++)
				mapEdges[i] = dis.readShort();
			mapLeftEdge = mapEdges[0];
			System.out.println("地图左边缘空隙：" + mapLeftEdge);
			mapWidth = mapEdges[1];
			mapTopEdge = mapEdges[2];
			System.out.println("地图上边缘空隙：" + mapTopEdge);
			mapHeight = mapEdges[3];
			System.out.println("地图宽 = " + mapWidth);
			System.out.println("地图高 = " + mapHeight);
			int groundCount = dis.readInt();
			System.out.println("绘制地面次数：" + groundCount);
			// Each tile record is 6 bytes: a byte, a short X, a short Y and a byte. For example, X
			// 340 with left edge 20 becomes 320.
			groundTiles = new short[groundCount][4];
			for (int i = 0; i < groundTiles.length; i++) {
				groundTiles[i][0] = dis.readByte();
				groundTiles[i][1] = (short) (dis.readShort() - mapLeftEdge);
				groundTiles[i][2] = (short) (dis.readShort() - mapTopEdge);
				groundTiles[i][3] = dis.readByte();
				System.out.println(groundTiles[i][0] + " " + groundTiles[i][1]
						+ " " + groundTiles[i][2] + " " + groundTiles[i][3]);
			}
			// Layers appear in the file as ground, top, then sky. If the file has a different
			// number of layers than layerCount allows, the following reads go out of step.
			if (layerCount > 1) {
				topCount = dis.readInt();
				System.out.println("绘制顶层次数：" + topCount);
				topTiles = new short[topCount][4];
				for (int i = 0; i < topTiles.length; i++) {
					topTiles[i][0] = dis.readByte();
					topTiles[i][1] = (short) (dis.readShort() - mapLeftEdge);
					topTiles[i][2] = (short) (dis.readShort() - mapTopEdge);
					topTiles[i][3] = dis.readByte();
					System.out.println(topTiles[i][0] + " " + topTiles[i][1]
							+ " " + topTiles[i][2] + " " + topTiles[i][3]);
				}
			}
			if (layerCount > 2) {
				// 绘制天空
				int skyCount = dis.readInt();
				System.out.println("绘制天空次数：" + skyCount);
				skyTiles = new short[skyCount][4];
				for (int i = 0; i < skyTiles.length; i++) {
					skyTiles[i][0] = dis.readByte();
					skyTiles[i][1] = (short) (dis.readShort() - mapLeftEdge);
					skyTiles[i][2] = (short) (dis.readShort() - mapTopEdge);
					skyTiles[i][3] = dis.readByte();
					System.out.println(skyTiles[i][0] + " " + skyTiles[i][1]
							+ " " + skyTiles[i][2] + " " + skyTiles[i][3]);
				}
			}
			dis.close();
		} catch (IOException er) {
			er.printStackTrace();
		}
		System.out.println("Init Map End!");

	}

	public void loadMapRects(String path) {
		System.out.println("Now Init MapRect!");
		try {
			InputStream is = getClass().getResourceAsStream(path);
			DataInputStream dis = new DataInputStream(is);
			int count = dis.readInt();
			System.out.println("碰撞块数：" + count);
			// Each record is 11 bytes. Only the position at indices 3 and 4 is shifted by the
			// edges; width and height at 5 and 6 are kept as read.
			blockRects = new short[count][7];
			for (int i = 0; i < blockRects.length; i++) {
				blockRects[i][0] = dis.readByte();
				blockRects[i][1] = dis.readByte();
				blockRects[i][2] = dis.readByte();
				blockRects[i][3] = (short) (dis.readShort() - mapLeftEdge);
				blockRects[i][4] = (short) (dis.readShort() - mapTopEdge);
				blockRects[i][5] = dis.readShort();
				blockRects[i][6] = dis.readShort();
				System.out.println(blockRects[i][0] + " " + blockRects[i][1]
						+ " " + blockRects[i][2] + " " + blockRects[i][3] + " "
						+ blockRects[i][4] + " " + blockRects[i][5] + " "
						+ blockRects[i][6]);
				// blockCount is only incremented here and never reset, so it adds up across calls
				// on the same MapData.
				if (blockRects[i][0] == 2)
					blockCount++;
			}
			dis.close();
		} catch (IOException er) {
			er.printStackTrace();
		}
		System.out.println("阻挡块数：" + blockCount);
		System.out.println("Init MapRect End!");
	}

	public void loadTileImages(String path, int index, int tileCount) {
		// The folder is path plus index, and the file name is zero-padded by hand. With path "/t"
		// and index 2, i 3 gives "/t2/003.3pg" and i 12 gives "/t2/012.png".
		tileImages = new Image[tileCount];
		for (int i = 0; i < tileImages.length; i++) {
			if (i < 10)
				tileImages[i] = imageLoader.loadImage(path + index + "/00" + i
						+ ".3pg", 0);// 加载图片
			else
				tileImages[i] = imageLoader.loadImage(path + index + "/0" + i
						+ ".png", 0);// 加载图片
		}
	}

	/**
	 * loadTileImages and loadShadowImages must both have run first. The arrays themselves are kept;
	 * only their entries are cleared.
	 */
	public void releaseImages() {
		for (int i = 0; i < tileImages.length; i++) {
			if (tileImages[i] != null) {
				tileImages[i] = null;
			}
		}
		for (int i = 0; i < shadowImages.length; i++) {
			if (shadowImages[i] != null) {
				shadowImages[i] = null;
			}
		}
	}

	// 阴影
	public void loadShadowImages(String path) {
		shadowImages = new Image[2];
		for (int i = 0; i < shadowImages.length; i++) {
			// Each of the two loaded images is replaced by the result of createAlphaImage with
			// argument 3.
			shadowImages[i] = imageLoader.loadImage(path + i + ".3pg", 0);// 加载图片
			shadowImages[i] = ImageLoader.createAlphaImage(shadowImages[i],3);
		}
	}

	// 释放地图信息内存
	public void releaseMapData() {
		// Nulling the arrays drops these references to the map data. The counts such as
		// spriteCount, topCount and blockCount keep their values, and the image arrays are left to
		// releaseImages.
		if (groundTiles != null)
			groundTiles = null;
		if (topTiles != null)
			topTiles = null;
		if (skyTiles != null)
			skyTiles = null;
		if (blockRects != null)
			blockRects = null;
		if (spriteData != null)
			spriteData = null;
		if (shadows != null)
			shadows = null;
		System.out.println("releaseMapData End!");
	}
}
