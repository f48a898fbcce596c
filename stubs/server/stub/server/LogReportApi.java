package stub.server;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The log-report server of com.telrirex.arc (TaskApi): POST config checks the device serial and answers
 * the report settings (ConfigInfo), POST result takes a log file (multipart md5, logType, file).
 * Answers are HttpResponse {code, message, data}: 200 success, 601 md5 missing or not the file's,
 * 602 parameters wrong, 605 file already stored.
 */
final class LogReportApi {

    /** one uploaded log file */
    static final class LogFile {
        final String serial;
        final String logType;
        final String fileName;
        final String md5;
        final byte[] data;

        LogFile(String serial, String logType, String fileName, String md5, byte[] data) {
            this.serial = serial;
            this.logType = logType;
            this.fileName = fileName;
            this.md5 = md5;
            this.data = data;
        }
    }

    private final List<LogFile> files = new ArrayList<>();
    private final String lastUpdate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

    synchronized void config(Request r) throws IOException {
        if (r.param("serial").isEmpty()) {
            r.json(answer(602, "params error", null));
            return;
        }
        Map<String, Object> config = new LinkedHashMap<>();
        config.put("interval", 30.0);
        config.put("keywork", "exception");
        config.put("isOpen", 1.0);
        config.put("lastUpdate", lastUpdate);
        r.json(answer(200, "success", config));
    }

    synchronized void result(Request r) throws IOException {
        Request.Part file = r.parts.get("file");
        Request.Part md5 = r.parts.get("md5");
        Request.Part logType = r.parts.get("logType");
        String serial = r.param("serial");
        if (serial.isEmpty() || file == null) {
            r.json(answer(602, "params error", null));
        } else if (md5 == null || !md5.text().equals(AuthCodec.md5Of(file.data))) {
            r.json(answer(601, "md5 error", null));
        } else {
            for (LogFile stored : files) {
                if (stored.serial.equals(serial) && stored.md5.equals(md5.text())) {
                    r.json(answer(605, "file exists", null));
                    return;
                }
            }
            String type = logType != null ? logType.text() : r.param("logType");
            files.add(new LogFile(serial, type, file.fileName, md5.text(), file.data));
            r.json(answer(200, "success", null));
        }
    }

    synchronized List<LogFile> files() {
        return new ArrayList<>(files);
    }

    private static Map<String, Object> answer(int code, String message, Object data) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        answer.put("message", message);
        answer.put("data", data);
        return answer;
    }
}
