/*
 * Holds all mutable state of one game run and turns it to and from a byte array. The constructor
 * allocates the fixed unit pools and lists once; initState sets per-game values and then calls
 * resetState, which clears per-run values and sets each pooled unit's y to Integer.MAX_VALUE. save
 * writes fields in a fixed order through DataOutputStream and load reads them back in that same
 * order, so the two must change together. Lists and pools are stored as a count followed by each
 * unit's own writeTo data.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class GameState implements GameConstants
{
	public static final int STATE_INIT = 0;
	public static final int STATE_RUNNING = 1;
	public static final int STATE_WAVE_END = 2;
	public static final int STATE_OVER = 3;

	public static final int ACTION_BUILD = 11;
	public static final int ACTION_UPGRADE = 12;
	public static final int ACTION_SELL = 13;
	public static final int ACTION_SKIP = 14;

	public static final int LIMIT_UNITS = 100;
	public static final int LIMIT_EVENTS = 200;

	public static final int TYPE_BASIC = 1;
	public static final int TYPE_DEFAULT = TYPE_BASIC;

	public static final int POOL_COUNT = 4;
	public static final int MAX_WAVES = 10;

	public static final int SAVE_VERSION = 3;

	/**
	 * Play area between two text bands; set in initState and stored by save.
	 */
	public Rect viewRect;
	public int stage;
	public long gameTime;
	public boolean paused;
	public int world;
	public int lives;
	public int levelIndex;
	public int speed;
	public int score;
	public Unit playerUnit;
	public int rockets;
	public int megaShots;
	public Unit bonus;
	public long scrollPosition;
	public long nextSpawnTime;
	public int scrollSpeed;
	public int scrollStep;
	public int selectedIndex;
	public long queueTime;
	public Vector playerShots;
	public Vector enemyShots;
	/**
	 * Fixed-size arrays whose length is the count writeUnits stores; readUnits refills their
	 * existing elements in place.
	 */
	public Unit[] bulletPool;
	public Unit[] enemyPool;
	public Unit[] effectPool;
	public Unit[] trapPool;
	public Unit[] coinPool;
	public int bossesSpawned;
	public Unit boss;
	public int tankWaves;
	public Vector tanks;
	public int flyerWaves;
	public Vector flyers;
	public Vector effects;
	public long lastEventTime;
	public int phase;
	public int difficulty;
	public int shieldIndex;
	public long shieldStartTime;

	/**
	 * Every pool element gets its index and y = Integer.MAX_VALUE before initState, so the pools
	 * hold no null entries.
	 */
	public GameState()
	{
		this.viewRect = new Rect();
		this.playerUnit = new Unit();
		this.bonus = new Unit();
		this.playerShots = new Vector();
		this.enemyShots = new Vector();
		this.bulletPool = new Unit[1];
		this.enemyPool = new Unit[1];
		// effectPool holds POOL_COUNT (4) units, trapPool MAX_WAVES (10) and coinPool 3; the
		// bullet and enemy pools hold one each.
		this.effectPool = new Unit[POOL_COUNT];
		this.trapPool = new Unit[MAX_WAVES];
		this.coinPool = new Unit[3];
		this.boss = new Unit();
		this.tanks = new Vector();
		this.flyers = new Vector();
		this.effects = new Vector();
		for (int i = 0; i < this.bulletPool.length; i++)
		{
			Unit obj = new Unit();
			obj.index = i;
			obj.y = Integer.MAX_VALUE;
			this.bulletPool[i] = obj;
		}
		for (int i = 0; i < this.enemyPool.length; i++)
		{
			Unit obj = new Unit();
			obj.index = i;
			obj.y = Integer.MAX_VALUE;
			this.enemyPool[i] = obj;
		}
		for (int i = 0; i < this.effectPool.length; i++)
		{
			Unit obj = new Unit();
			obj.index = i;
			obj.y = Integer.MAX_VALUE;
			this.effectPool[i] = obj;
		}
		for (int i = 0; i < this.trapPool.length; i++)
		{
			Unit obj = new Unit();
			obj.index = i;
			obj.y = Integer.MAX_VALUE;
			this.trapPool[i] = obj;
		}
		for (int i = 0; i < this.coinPool.length; i++)
		{
			Unit obj = new Unit();
			obj.index = i;
			obj.y = Integer.MAX_VALUE;
			this.coinPool[i] = obj;
		}
		// Runs after the pools are filled because resetState walks every pool element.
		this.initState();
	}

	/**
	 * Per-run reset. Stage, levelIndex, lives, speed and the player's index, lane and cooldown are left
	 * as they are; initState sets those.
	 */
	public void resetState()
	{
		this.paused = false;
		this.scrollPosition = 0;
		this.nextSpawnTime = 0;
		this.scrollSpeed = 50;
		this.scrollStep = 2;
		GameResources.getInstance();
		// Player starts at x = 64 and y = 128 * 3 / 4 = 96.
		this.playerUnit.x = 64;
		GameResources.getInstance();
		this.playerUnit.y = 128 * 3 / 4;
		this.playerUnit.frame = 0;
		this.playerUnit.state = 0;
		// Depends on playerUnit.index, which must be a valid index into playerHealth. initState
		// sets it to 0 first.
		this.playerUnit.spawnInterval = GameConstants.playerHealth[this.playerUnit.index];
		this.playerUnit.delay = this.playerUnit.spawnInterval;
		this.playerUnit.hits = 0;
		this.playerUnit.damage = 0;
		this.playerUnit.level = 1;
		// Times reset to Long.MIN_VALUE rather than 0, so no other time compares lower.
		this.playerUnit.lastHitTime = Long.MIN_VALUE;
		this.playerUnit.lastMoveTime = Long.MIN_VALUE;
		this.playerUnit.lastShotTime = Long.MIN_VALUE;
		this.boss.delay = -1;
		this.boss.lastHitTime = Long.MIN_VALUE;
		this.boss.lastMoveTime = Long.MIN_VALUE;
		this.boss.lastShotTime = Long.MIN_VALUE;
		this.rockets = 0;
		this.megaShots = 0;
		this.selectedIndex = -1;
		this.queueTime = 0;
		this.bonus.y = Integer.MAX_VALUE;
		this.playerShots.removeAllElements();
		this.enemyShots.removeAllElements();
		// Pool units are reused rather than reallocated: lane goes back to 0 and y to
		// Integer.MAX_VALUE.
		for (int i = 0; i < this.bulletPool.length; i++)
		{
			this.bulletPool[i].lane = 0;
			this.bulletPool[i].y = Integer.MAX_VALUE;
		}
		for (int i = 0; i < this.enemyPool.length; i++)
		{
			this.enemyPool[i].lane = 0;
			this.enemyPool[i].y = Integer.MAX_VALUE;
		}
		for (int i = 0; i < this.effectPool.length; i++)
		{
			this.effectPool[i].lane = 0;
			this.effectPool[i].y = Integer.MAX_VALUE;
		}
		for (int i = 0; i < this.trapPool.length; i++)
		{
			this.trapPool[i].lane = 0;
			this.trapPool[i].y = Integer.MAX_VALUE;
		}
		for (int i = 0; i < this.coinPool.length; i++)
		{
			this.coinPool[i].lane = 0;
			this.coinPool[i].y = Integer.MAX_VALUE;
		}
		this.bossesSpawned = 0;
		this.tankWaves = 0;
		this.tanks.removeAllElements();
		this.flyerWaves = 0;
		this.flyers.removeAllElements();
		this.effects.removeAllElements();
		this.lastEventTime = Long.MIN_VALUE;
		this.phase = 0;
	}

	/**
	 * Per-game reset that finishes with resetState, so one call prepares a fresh game.
	 */
	public void initState()
	{
		int fontHeight = GameResources.getInstance().fontSmallBold.getHeight();
		GameResources.getInstance();
		GameResources.getInstance();
		// View is 512 wide (128 * 4) with a band of font height + 2 at top and bottom of a 128
		// high area: a 10-pixel font gives top 12 and height 128 - 24 = 104.
		this.viewRect.setLeftTopWidthHeight(0, fontHeight + 2, 128 * 4, 128 - 2 * (fontHeight + 2));
		this.stage = 0;
		this.gameTime = 0;
		this.world = 0;
		this.lives = 0;
		this.levelIndex = 0;
		this.speed = 3;
		this.score = 0;
		this.playerUnit.index = 0;
		this.playerUnit.timer = 0;
		this.playerUnit.lane = 0;
		this.playerUnit.cooldown = 5;
		this.shieldIndex = -1;
		this.playerUnit.lastShotTime = Long.MIN_VALUE;
		this.resetState();
	}

	/**
	 * Reads fields in exactly the order save writes them. An IOException, such as running out of
	 * data, is logged and load returns with the fields read so far already replaced, so a short
	 * array leaves old and new values mixed.
	 */
	public void load(byte[] data) 
	{
		try
		{
			System.out.println("BUG v frome");
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
			DataInputStream dataInput= new DataInputStream(byteArrayInputStream); 
			// playerShots is cleared first and then refilled from the stored records.
			this.playerShots.removeAllElements();
			System.out.println("BUG v frome");
			int  n = dataInput.readInt();
			System.out.println("BUG v frome");
			// Each record is five ints and is read in full before the lane check, so a skipped
			// record keeps the stream aligned; records with lane outside 0 to 3 (POOL_COUNT 4) are
			// dropped.
			for (int i = 0; i < n; ++i)
			{
				Unit obj = new Unit();
				obj.lane = dataInput.readInt();
				obj.x = dataInput.readInt();
				obj.y = dataInput.readInt();
				obj.frame = dataInput.readInt();
				obj.state = dataInput.readInt();
				if (obj.lane < 0 || obj.lane >= POOL_COUNT)
				{
					continue;
				}
				this.playerShots.addElement(obj);
			}
			System.out.println("BUG v frome");
			this.viewRect.readFrom(dataInput);
			this.stage = dataInput.readInt();
			this.gameTime = dataInput.readLong();
			System.out.println("GAme time "+this.gameTime);
			this.paused = dataInput.readBoolean();
			System.out.println("BUG v frome");
			this.world = dataInput.readInt();
			this.lives = dataInput.readInt();
			this.levelIndex = dataInput.readInt();
			this.speed = dataInput.readInt();
			this.score = dataInput.readInt();
			System.out.println("BUG v frome");
			this.scrollPosition = dataInput.readLong();
			this.nextSpawnTime = dataInput.readLong();
			this.scrollSpeed = dataInput.readInt();
			this.scrollStep = dataInput.readInt();
			System.out.println("BUG v frome");
			// Frame and state are zeroed after reading, while bonus and boss keep their stored
			// values.
			this.playerUnit.readFrom(dataInput);
			this.playerUnit.frame = 0;
			this.playerUnit.state = 0;
			System.out.println("BUG v frome");
			this.rockets = dataInput.readInt();
			this.megaShots = dataInput.readInt();
			this.bonus.readFrom(dataInput);
			System.out.println("BUG v frome");
			this.selectedIndex = dataInput.readInt();
			this.queueTime = dataInput.readLong();
			this.readList(dataInput, this.enemyShots);
			System.out.println("BUG v frome");
			// Stored pool counts must fit the pool lengths, as readUnits indexes the existing
			// arrays.
			this.readUnits(dataInput, this.bulletPool);
		
			this.readUnits(dataInput, this.enemyPool);
			this.readUnits(dataInput, this.effectPool);
			this.readUnits(dataInput, this.trapPool);
			this.readUnits(dataInput, this.coinPool);
			System.out.println("BUG v frome");
			this.bossesSpawned = dataInput.readInt();
			this.boss.readFrom(dataInput);
			System.out.println("BUG v frome");
			this.tankWaves = dataInput.readInt();
			this.readList(dataInput, this.tanks);
			System.out.println("BUG v frome");
			this.flyerWaves = dataInput.readInt();
			this.readList(dataInput, this.flyers);
			System.out.println("BUG v frome");
			this.readList(dataInput, this.effects);
			this.lastEventTime = dataInput.readLong();
			this.phase = dataInput.readInt();
			System.out.println("BUG NE v frome");
		}
		catch (IOException ex)
		{
			Util.log(ex.toString());
			ex.printStackTrace();
		}
	}

	/**
	 * Returns the bytes, or null if writing throws; playerShots come first as a count plus five
	 * ints each, then the view rect, scalars, units and lists in the order below.
	 */
	public byte[] save()
	{
		byte[] data = null;
		try	
		{
			Unit obj;
			ByteArrayOutputStream byteArrayOutputStream= new ByteArrayOutputStream(); 
			DataOutputStream dataOutput= new DataOutputStream(byteArrayOutputStream); 
			// Player shots are written field by field rather than with Unit.writeTo, matching the
			// five-int records load reads.
			dataOutput.writeInt(this.playerShots.size());
			for (int i = 0; i < this.playerShots.size(); i++)
			{
				obj =(Unit) this.playerShots.elementAt(i);
				dataOutput.writeInt(obj.lane);
				dataOutput.writeInt(obj.x);
				dataOutput.writeInt(obj.y);
				dataOutput.writeInt(obj.frame);
				dataOutput.writeInt(obj.state);
			}
			this.viewRect.writeTo(dataOutput);
			dataOutput.writeInt(this.stage);
			dataOutput.writeLong(this.gameTime);
			System.out.println("GAme time "+this.gameTime);
			dataOutput.writeBoolean(this.paused);
			dataOutput.writeInt(this.world);
			dataOutput.writeInt(this.lives);
			dataOutput.writeInt(this.levelIndex);
			dataOutput.writeInt(this.speed);
			dataOutput.writeInt(this.score);
			dataOutput.writeLong(this.scrollPosition);
			dataOutput.writeLong(this.nextSpawnTime);
			dataOutput.writeInt(this.scrollSpeed);
			dataOutput.writeInt(this.scrollStep);
			this.playerUnit.writeTo(dataOutput);
			dataOutput.writeInt(this.rockets);
			dataOutput.writeInt(this.megaShots);
			this.bonus.writeTo(dataOutput);
			dataOutput.writeInt(this.selectedIndex);
			dataOutput.writeLong(this.queueTime);
			this.writeList(dataOutput, this.enemyShots);

			this.writeUnits(dataOutput, this.bulletPool);
			this.writeUnits(dataOutput, this.enemyPool);
			this.writeUnits(dataOutput, this.effectPool);
			this.writeUnits(dataOutput, this.trapPool);
			this.writeUnits(dataOutput, this.coinPool);
			dataOutput.writeInt(this.bossesSpawned);
			this.boss.writeTo(dataOutput);
			dataOutput.writeInt(this.tankWaves);
			this.writeList(dataOutput, this.tanks);
			dataOutput.writeInt(this.flyerWaves);
			this.writeList(dataOutput, this.flyers);
			this.writeList(dataOutput, this.effects);
			dataOutput.writeLong(this.lastEventTime);
			dataOutput.writeInt(this.phase);
			return(data = byteArrayOutputStream.toByteArray());
			
		}
		catch(IOException ex)
		{
			Util.log(ex.toString());
			ex.printStackTrace();
		}
		return data;
	}

	/**
	 * Overwrites the first n2 existing elements in place: the stored count must not exceed
	 * units.length, and elements past n2 keep their current values.
	 */
	public  void readUnits(DataInputStream dataInput, Unit[] units)throws IOException
	{
		int n2  = dataInput.readInt();
		for (int i = 0; i < n2; ++i)
		{
			Unit obj = units[i];
			obj.readFrom(dataInput);
			System.out.println("i "+i);
		}
	}

	/**
	 * Writes the full array length, so a save records every pool slot.
	 */
	public  void writeUnits(DataOutputStream dataOutput, Unit[] obj) throws IOException
	{
		int n2 = obj.length;
		dataOutput.writeInt(n2);
		for (int i = 0; i < n2; ++i)
		{
			obj[i].writeTo(dataOutput);
		}
	}
	
	/**
	 * Replaces the vector's contents with newly allocated units.
	 */
	public  void readList(DataInputStream dataInput, Vector vector) throws IOException
	{
		Unit obj;
		vector.removeAllElements();
		int n2 = dataInput.readInt();
		for (int i = 0; i < n2; ++i)
		{
			obj = new Unit();
			obj.readFrom(dataInput);
			vector.addElement(obj);
		}
	}

	/**
	 * Count first, then each element cast to Unit and written with its own writeTo.
	 */
	public  void writeList(DataOutputStream dataOutput, Vector vector)throws IOException
	{
		Unit obj;
		dataOutput.writeInt(vector.size());
		for (int i = 0; i < vector.size(); ++i)
		{
			obj = (Unit) vector.elementAt(i);
			obj.writeTo(dataOutput);
		}
	}
}
