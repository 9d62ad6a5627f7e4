/*
 * Builds 64-bit IDs from four parts: the milliseconds since START_TIMESTAMP, a datacenter ID, a
 * machine ID and a per-millisecond sequence. The shift and mask constants at the end of the class
 * pack these parts together. nextId is synchronized, so the IDs from one instance stay unique and
 * keep increasing as long as the clock does not go back. nextIdString uses one shared instance
 * with both IDs set to 0.
 */
package app.util;

public class SnowflakeIdGenerator {
	
	private long datacenterId; //数据中心
	private long machineId;   //机器标识
	private long sequence = 0L; //序列号
	private long lastTimestamp = -1L;//上一次时间戳
	
	private static SnowflakeIdGenerator defaultGenerator = new SnowflakeIdGenerator(0,0);

	public SnowflakeIdGenerator(long datacenterId, long machineId){
		// Each ID must fit its 5-bit field, 0 to 31, or its bits would spill into the neighbouring
		// field.
		if(datacenterId > MAX_DATACENTER_NUM || datacenterId < 0){
			throw new IllegalArgumentException("datacenterId can't be greater than MAX_DATACENTER_NUM or less than 0");
		}
		if(machineId > MAX_MACHINE_NUM || machineId < 0){
			throw new IllegalArgumentException("machineId can't be greater than MAX_MACHINE_NUM or less than 0");
		}
		this.datacenterId = datacenterId;
		this.machineId = machineId;
	}

	/**
	 * 产生下一个ID
	 */
	public synchronized long nextId(){
		long currentTimestamp = currentTime();

		if(currentTimestamp < lastTimestamp){
			throw new RuntimeException("Clock moved backwards.  Refusing to generate id");
		}

		if(currentTimestamp == lastTimestamp){
			//当前毫秒内，则+1
			sequence = (sequence + 1) & SEQUENCE_MASK;
			// For example, 4095 + 1 = 4096, and 4096 & 4095 = 0; sequence 0 is then reused in the
			// next millisecond.
			if(sequence == 0){
				//当前毫秒内计数满了，则等待下一毫秒
				currentTimestamp = waitNextMillis();
			}
		}else{
			// A new millisecond restarts the sequence. The first call also lands here, because
			// lastTimestamp starts at -1.
			sequence = 0L;
		}

		lastTimestamp = currentTimestamp;

		// For example, 1000 ms after START_TIMESTAMP, with both IDs 0 and sequence 3, gives (1000
		// << 22) | 3 = 4194304003.
		return ((currentTimestamp - START_TIMESTAMP) << TIMESTAMP_SHIFT)
				| (datacenterId << DATACENTER_SHIFT)
				| (machineId << MACHINE_SHIFT)
				| sequence;
	}

	/**
	 * 产生下一个ID
	 */
	public static String nextIdString(){
		return String.valueOf(defaultGenerator.nextId());
	}

	private long currentTime(){
		return System.currentTimeMillis();
	}

	/**
	 * 等待下一个毫秒的到来, 保证返回的毫秒数在lastTimestamp之后
	 */
	private long waitNextMillis(){
		long timestamp = currentTime();
		while(timestamp <= lastTimestamp){
			timestamp = currentTime();
		}
		return timestamp;
	}

	// ==============================Fields===========================================
	/** 开始时间截 */
	private final static long START_TIMESTAMP = 1480166465631L;

	/** 机器id所占的位数 */
	private final static long MACHINE_BIT = 5;

	/** 数据标识id所占的位数 */
	private final static long DATACENTER_BIT = 5;

	/** 支持的最大机器id，结果是31 (这个移位算法可以很快的计算出几位二进制数所能表示的最大十进制数) */
	private final static long MAX_MACHINE_NUM = -1L ^ (-1L << MACHINE_BIT);

	/** 支持的最大数据标识id，结果是31 */
	private final static long MAX_DATACENTER_NUM = -1L ^ (-1L << DATACENTER_BIT);

	/** 序列在id中占的位数 */
	private final static long SEQUENCE_BIT = 12;

	/** 机器ID向左移12位 */
	private final static long MACHINE_SHIFT = SEQUENCE_BIT;

	/** 数据标识id向左移17位(12+5) */
	private final static long DATACENTER_SHIFT = SEQUENCE_BIT + MACHINE_BIT;

	/** 时间截向左移22位(5+5+12) */
	private final static long TIMESTAMP_SHIFT = SEQUENCE_BIT + MACHINE_BIT + DATACENTER_BIT;

	/** 生成序列的掩码，这里为4095 (0b111111111111=0xfff=4095) */
	private final static long SEQUENCE_MASK = -1L ^ (-1L << SEQUENCE_BIT);
}
