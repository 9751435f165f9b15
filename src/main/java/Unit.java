/*
 * Holds the state of one game object as public int and long fields, and copies or serializes that
 * state as a whole. copyTo overwrites another unit with every field. writeTo and readFrom move the
 * same fields as one binary record of 24 ints and then 5 longs, 24 × 4 + 5 × 8 = 136 bytes. The
 * record carries no field names or lengths, so readFrom must read in exactly the order writeTo
 * writes. A field added to the class has to go into all three methods at the same position.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One object of a running game: the player, a tank, a flyer, the boss, a shot, the bonus or an
 * effect. Times are game times; Long.MIN_VALUE means never yet.
 */
public class Unit
{
	public int index;
	public int id;
	public int ownerId;
	public int kind;
	public int type;
	public int variant;
	public int x;
	public int y;
	public int dx;
	public int dy;
	public int frame;
	public int state;
	/**
	 * The saved-game test shows lane choosing the pool a shot is loaded into: a shot whose lane is
	 * GameState.POOL_COUNT or more is dropped on load.
	 */
	public int lane;
	public int health;
	public int maxHealth;
	public int power;
	public int level;
	public int activeShots;
	public int spawnInterval;
	public int delay;
	public int hits;
	public int damage;
	public int timer;
	public int cooldown;
	/**
	 * Starts at 0 rather than Long.MIN_VALUE, unlike the four times below.
	 */
	public long spawnTime;
	public long lastShotTime = Long.MIN_VALUE;
	public long lastDebrisTime = Long.MIN_VALUE;
	public long lastHitTime = Long.MIN_VALUE;
	public long lastMoveTime = Long.MIN_VALUE;

	/**
	 * Overwrites every field of the given unit, so the target keeps nothing of its own; the target
	 * must not be null, since the first assignment dereferences it.
	 */
	public void copyTo(Unit unit)
	{
		unit.index = this.index;
		unit.id = this.id;
		unit.ownerId = this.ownerId;
		unit.kind = this.kind;
		unit.type = this.type;
		unit.variant = this.variant;
		unit.x = this.x;
		unit.y = this.y;
		unit.dx = this.dx;
		unit.dy = this.dy;
		unit.frame = this.frame;
		unit.state = this.state;
		unit.lane = this.lane;
		unit.health = this.health;
		unit.maxHealth = this.maxHealth;
		unit.power = this.power;
		unit.level = this.level;
		unit.activeShots = this.activeShots;
		unit.spawnInterval = this.spawnInterval;
		unit.delay = this.delay;
		unit.hits = this.hits;
		unit.damage = this.damage;
		unit.timer = this.timer;
		unit.cooldown = this.cooldown;
		unit.spawnTime = this.spawnTime;
		unit.lastShotTime = this.lastShotTime;
		unit.lastDebrisTime = this.lastDebrisTime;
		unit.lastHitTime = this.lastHitTime;
		unit.lastMoveTime = this.lastMoveTime;
	}

	/**
	 * Field order must match writeTo. On IOException the error is only logged, as in Rect.
	 */
	public void readFrom(DataInputStream dataInput)
	{
		try
		{
			// If the stream ends part-way, the fields read so far keep their new values and the
			// rest keep their old ones, because the catch below neither resets them nor rethrows.
			this.index = dataInput.readInt();
			this.id = dataInput.readInt();
			this.ownerId = dataInput.readInt();
			this.kind = dataInput.readInt();
			this.type = dataInput.readInt();
			this.variant = dataInput.readInt();
			this.x = dataInput.readInt();
			this.y = dataInput.readInt();
			this.dx = dataInput.readInt();
			this.dy = dataInput.readInt();
			this.frame = dataInput.readInt();
			this.state = dataInput.readInt();
			this.lane = dataInput.readInt();
			this.health = dataInput.readInt();
			this.maxHealth = dataInput.readInt();
			this.power = dataInput.readInt();
			this.level = dataInput.readInt();
			this.activeShots = dataInput.readInt();
			this.spawnInterval = dataInput.readInt();
			this.delay = dataInput.readInt();
			this.hits = dataInput.readInt();
			this.damage = dataInput.readInt();
			this.timer = dataInput.readInt();
			this.cooldown = dataInput.readInt();
			// The five times are written as longs, so a Long.MIN_VALUE meaning "never yet"
			// survives a save and load unchanged.
			this.spawnTime = dataInput.readLong();
			this.lastShotTime = dataInput.readLong();
			this.lastDebrisTime = dataInput.readLong();
			this.lastHitTime = dataInput.readLong();
			this.lastMoveTime = dataInput.readLong();
		}
		catch(IOException ex)
		{
			Util.log(ex.toString());
			ex.printStackTrace();
		}
	}

	/**
	 * Writes the 136-byte record that readFrom expects. Because of the catch, a failed write
	 * reaches the caller only through the log, and part of the record may already be written.
	 */
	public void writeTo(DataOutputStream dataOutput)
	{
		try
		{
			dataOutput.writeInt(this.index);
			dataOutput.writeInt(this.id);
			dataOutput.writeInt(this.ownerId);
			dataOutput.writeInt(this.kind);
			dataOutput.writeInt(this.type);
			dataOutput.writeInt(this.variant);
			dataOutput.writeInt(this.x);
			dataOutput.writeInt(this.y);
			dataOutput.writeInt(this.dx);
			dataOutput.writeInt(this.dy);
			dataOutput.writeInt(this.frame);
			dataOutput.writeInt(this.state);
			dataOutput.writeInt(this.lane);
			dataOutput.writeInt(this.health);
			dataOutput.writeInt(this.maxHealth);
			dataOutput.writeInt(this.power);
			dataOutput.writeInt(this.level);
			dataOutput.writeInt(this.activeShots);
			dataOutput.writeInt(this.spawnInterval);
			dataOutput.writeInt(this.delay);
			dataOutput.writeInt(this.hits);
			dataOutput.writeInt(this.damage);
			dataOutput.writeInt(this.timer);
			dataOutput.writeInt(this.cooldown);
			dataOutput.writeLong(this.spawnTime);
			dataOutput.writeLong(this.lastShotTime);
			dataOutput.writeLong(this.lastDebrisTime);
			dataOutput.writeLong(this.lastHitTime);
			dataOutput.writeLong(this.lastMoveTime);
		}
		catch(IOException ex)
		{
			Util.log(ex.toString());
			ex.printStackTrace();
		}
	}
}
