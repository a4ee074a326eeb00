import javax.microedition.rms.RecordStore;

// Text records over RecordStore for save(), load() and firsttime(). Their padding puts level,
// lives and rank at ids 2, 3 and 4 when the store holds one record as it is opened, so a new
// store gets an empty first record.
public class Records {
	public static RecordStore openStore(String name) throws Exception {
		RecordStore rs = RecordStore.openRecordStore(name, true);
		if (rs.getNumRecords() == 0) {
			Records.addRecord(rs, "");
		}
		return rs;
	}

	public static int recordCount(RecordStore rs) throws Exception {
		return rs.getNumRecords();
	}

	public static void addRecord(RecordStore rs, String s) throws Exception {
		byte[] b = s.getBytes();
		rs.addRecord(b, 0, b.length);
	}

	public static void setRecord(RecordStore rs, String s, int id) throws Exception {
		byte[] b = s.getBytes();
		rs.setRecord(id, b, 0, b.length);
	}

	public static String readRecord(RecordStore rs, int id) throws Exception {
		return new String(rs.getRecord(id));
	}

	public static void closeStore(RecordStore rs) throws Exception {
		rs.closeRecordStore();
	}
}
