package stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the data logger on the construction machine (a device; not rebuilt, emulated).
 * It keeps the data sets of a data file that the run gives it and answers the app's commands
 * over the socket that {@link LoggerDeviceShadow} hands out, building every frame from its data:
 * '@' + payload + 4 upper-case hex digits (sum of the payload bytes) + CR LF. The first reply line
 * of a command goes out at once, each further line on @NEXT, and nothing after the last. Like a
 * real link it answers after a short latency, and opening a data set (@SD) takes it a second.
 * <pre>
 * # data file (UTF-8), one item per line, fields separated by blanks
 * name=GWEB-YBM-0001            Bluetooth name (discovery shows it)
 * address=00:11:22:33:44:55     Bluetooth address
 * blocks=500                    memory size; each frame of a data set takes one block
 * set=0001 PILE-ID-00001        data set: number, 13-character ID
 * gps=202401150930 35.68123600 139.76712500      GPS record: YYYYMMDDhhmm latitude longitude
 * pile=1 5 240115093000 A1 1    pile: dasetu no., pile no., start YYMMDDhhmmss, operator (2), data type
 * point=15 093001 1200 350 40 60 120 0   point: day hhmmss depth pressure rpm flow torque flag
 * </pre>
 */
public class Logger {
	private static final Charset SJIS = Charset.forName("Shift_JIS");
	private static final Map<String, Logger> LOGGERS = new LinkedHashMap<>();
	/** Bluetooth round trip of a real logger link, and the time it takes to open a data set. */
	private static final long LINK_LATENCY_MS = 20;
	private static final long OPEN_SET_MS = 1100;

	private final String mName;
	private final String mAddress;
	private final int mBlocks;
	private final List<DataSet> mSets = new ArrayList<>();
	private boolean mMeasuring;

	private static class DataSet {
		String mNo;
		String mId;
		boolean mCompleted;
		final List<String> mGps = new ArrayList<>();
		final List<Pile> mPiles = new ArrayList<>();
	}

	private static class Pile {
		int mDasetu;
		int mNo;
		String mStart;
		String mOperator;
		int mType;
		final List<int[]> mValues = new ArrayList<>();
		final List<String> mTimes = new ArrayList<>();
	}

	private Logger(String pName, String pAddress, int pBlocks) {
		mName = pName;
		mAddress = pAddress;
		mBlocks = pBlocks;
	}

	/** Reads a data file and puts its logger within the host's Bluetooth reach. */
	public static synchronized Logger load(File pDataFile) throws IOException {
		Map<String, String> head = new LinkedHashMap<>();
		List<String[]> items = new ArrayList<>();
		for (String line : Files.readAllLines(pDataFile.toPath(), StandardCharsets.UTF_8)) {
			line = line.trim();
			int eq = line.indexOf('=');
			if (line.isEmpty() || line.startsWith("#") || eq < 0) {
				continue;
			}
			String key = line.substring(0, eq).trim();
			String value = line.substring(eq + 1).trim();
			if (key.equals("name") || key.equals("address") || key.equals("blocks")) {
				head.put(key, value);
			} else {
				items.add(new String[] {key, value});
			}
		}
		Logger logger = new Logger(head.get("name"), head.get("address").toUpperCase(),
				Integer.parseInt(head.getOrDefault("blocks", "1000")));
		DataSet set = null;
		Pile pile = null;
		for (String[] item : items) {
			String[] f = item[1].split("\\s+");
			switch (item[0]) {
			case "set":
				set = new DataSet();
				set.mNo = f[0];
				set.mId = f[1];
				logger.mSets.add(set);
				break;
			case "gps":
				set.mGps.add("GPS," + fit(f[0], 12) + fit(f[1], 12) + fit(f[2], 12));
				break;
			case "pile":
				pile = new Pile();
				pile.mDasetu = Integer.parseInt(f[0]);
				pile.mNo = Integer.parseInt(f[1]);
				pile.mStart = fit(f[2], 12);
				pile.mOperator = fit(f[3], 2);
				pile.mType = Integer.parseInt(f[4]);
				set.mPiles.add(pile);
				break;
			case "point":
				pile.mTimes.add(String.format("%02d", Integer.parseInt(f[0])) + fit(f[1], 6));
				int[] v = new int[6];
				for (int i = 0; i < 6; i++) {
					v[i] = Integer.parseInt(f[i + 2]);
				}
				pile.mValues.add(v);
				break;
			default:
				throw new IOException("unknown item: " + item[0]);
			}
		}
		LOGGERS.put(logger.mAddress, logger);
		return logger;
	}

	/** The loggers within reach, for discovery. */
	static synchronized List<Logger> all() {
		return new ArrayList<>(LOGGERS.values());
	}

	static synchronized Logger at(String pAddress) {
		return LOGGERS.get(pAddress.toUpperCase());
	}

	public String name() {
		return mName;
	}

	public String address() {
		return mAddress;
	}

	/** Data sets still held in memory. */
	public synchronized int setCount() {
		return mSets.size();
	}

	public synchronized boolean measuring() {
		return mMeasuring;
	}

	/** Serves one connection: commands from pFromApp, frames to pToApp, until either end closes. */
	void serve(InputStream pFromApp, OutputStream pToApp) {
		Thread thread = new Thread(() -> {
			List<String> pending = new ArrayList<>();
			String last = null;
			DataSet sent = null;
			try {
				for (String cmd; (cmd = readLine(pFromApp)) != null;) {
					if (cmd.isEmpty() || cmd.startsWith("*")) {
						continue;
					}
					if (cmd.equals("@NEXT")) {
						if (!pending.isEmpty()) {
							last = pending.remove(0);
							write(pToApp, last);
						}
						continue;
					}
					if (cmd.equals("@ONEMORE")) {
						if (last != null) {
							write(pToApp, last);
						}
						continue;
					}
					pending.clear();
					synchronized (this) {
						if (cmd.equals("@LIST") || cmd.equals("@LISTALL")) {
							int n = 0;
							for (DataSet set : mSets) {
								if (cmd.equals("@LISTALL") || !set.mCompleted) {
									pending.add(set.mNo + "," + (set.mCompleted ? 1 : 0) + "," + hexName(set.mId) + ",");
									n++;
								}
							}
							pending.add("END," + n + "," + (mBlocks - usedBlocks()) + "," + mBlocks + ",");
						} else if (cmd.startsWith("@SD,")) {
							sent = find(cmd.substring(4).trim());
							sleep(OPEN_SET_MS);
							if (sent == null) {
								pending.add("SDNG,");
							} else {
								List<String> frames = frames(sent);
								pending.add("SDNUM," + frames.size() + ",");
								pending.addAll(frames);
								pending.add("END," + frames.size() + ",");
							}
						} else if (cmd.equals("@COMPLETE")) {
							if (sent != null) {
								sent.mCompleted = true;
							}
						} else if (cmd.equals("@MEMCL")) {
							mSets.clear();
							pending.add("MEMCLR");
							pending.add("MEMOK");
						} else if (cmd.equals("@DTSTART")) {
							mMeasuring = true;
							pending.add("DTON");
						}
					}
					if (!pending.isEmpty()) {
						last = pending.remove(0);
						write(pToApp, last);
					}
				}
			} catch (IOException e) {
				// the app closed the link or its reader ended
			}
		}, "Logger " + mName);
		thread.setDaemon(true);
		thread.start();
	}

	private DataSet find(String pNo) {
		for (DataSet set : mSets) {
			if (set.mNo.equals(pNo)) {
				return set;
			}
		}
		return null;
	}

	private int usedBlocks() {
		int used = 0;
		for (DataSet set : mSets) {
			used += frames(set).size();
		}
		return used;
	}

	/** The GPS frames, then per pile a header frame (122 points) and continuation frames (125 each). */
	private static List<String> frames(DataSet pSet) {
		List<String> frames = new ArrayList<>(pSet.mGps);
		for (Pile pile : pSet.mPiles) {
			int[] max = new int[6];
			for (int[] v : pile.mValues) {
				for (int i = 0; i < 6; i++) {
					max[i] = Math.max(max[i], v[i]);
				}
			}
			StringBuilder f = new StringBuilder("D0010000" + "0000" + hex(pile.mDasetu) + pile.mOperator + hexName(pSet.mId)
					+ "0000" + hex(pile.mNo) + pile.mStart + hex(max[0]) + hex(max[1]) + hex(max[2]) + hex(max[3])
					+ hex(pile.mValues.size()) + hex(pile.mType) + hex(max[4]) + "00000000000000000000");
			int seq = 0;
			for (int i = 0; i < pile.mValues.size(); i++) {
				if (i == 122 || (i > 122 && (i - 122) % 125 == 0)) {
					frames.add(f.toString());
					f = new StringBuilder("D001" + hex(++seq) + "0000000000");
				}
				int[] v = pile.mValues.get(i);
				f.append(pile.mTimes.get(i));
				for (int k = 0; k < 6; k++) {
					f.append(hex(v[k]));
				}
			}
			frames.add(f.toString());
		}
		return frames;
	}

	private static String hex(int pValue) {
		return String.format("%04X", pValue & 0xFFFF);
	}

	/** 14 characters as 7 little-endian 16-bit words in hex, the logger's way of sending an ID. */
	private static String hexName(String pId) {
		byte[] b = fit(pId, 14).getBytes(StandardCharsets.US_ASCII);
		StringBuilder sb = new StringBuilder();
		for (int k = 0; k < 7; k++) {
			sb.append(String.format("%02X%02X", b[2 * k + 1], b[2 * k]));
		}
		return sb.toString();
	}

	private static String fit(String pText, int pLength) {
		StringBuilder sb = new StringBuilder(pText);
		while (sb.length() < pLength) {
			sb.append(' ');
		}
		return sb.substring(0, pLength);
	}

	private static void sleep(long pMillis) {
		try {
			Thread.sleep(pMillis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private static void write(OutputStream pOut, String pPayload) throws IOException {
		sleep(LINK_LATENCY_MS);
		byte[] payload = pPayload.getBytes(SJIS);
		int sum = 0;
		for (byte b : payload) {
			sum += b & 0xFF;
		}
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		frame.write('@');
		frame.write(payload);
		frame.write(String.format("%04X\r\n", sum & 0xFFFF).getBytes(StandardCharsets.US_ASCII));
		pOut.write(frame.toByteArray());
		pOut.flush();
	}

	private static String readLine(InputStream pIn) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int c; (c = pIn.read()) >= 0;) {
			if (c == '\n') {
				return sb.toString().trim();
			}
			sb.append((char) c);
		}
		return null;
	}
}
