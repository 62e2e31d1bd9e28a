/*
 * Command-line entry point that starts the Spring context from applicationContext.xml, picks one
 * job from the first argument, and prints that job's result. The finally block closes the context
 * whether the job succeeds or throws.
 */
package com.telvalia.rs;

import com.af.plugin.Clear;
import com.af.plugin.Intercept;
import com.telvalia.rs.plugin.ServicePlugin;
import com.telvalia.rs.plugin.impexp.exportfile.ExportFile.IExportFile;

import org.json.JSONArray;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * 启动类：代替 rs 服务器加载这些插件，按参数运行一项工作：
 * clear | export BEAN CONDITION_JSON | changed ANDROIDS_JSON PCS_JSON |
 * intercept TEXT [REGEX] | regex TEXT N
 */
public class Main {

	public static void main(String[] args) throws Exception {
		ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext(
				"applicationContext.xml");
		try {
			// args[0] is read with no length check, so running with no arguments throws
			// ArrayIndexOutOfBoundsException before any job starts.
			if ("clear".equals(args[0])) {
				context.getBean(Clear.class).run();
			} else if ("export".equals(args[0])) {
				// args[1] names the export bean and args[2] is the condition JSON, which is passed
				// through as a string.
				System.out.println(context.getBean(args[1], IExportFile.class)
						.exportFile(args[2]));
			} else if ("changed".equals(args[0])) {
				new ServicePlugin().getChanged(new JSONArray(args[1]),
						new JSONArray(args[2]));
				System.out.println();
			} else if ("intercept".equals(args[0])) {
				Intercept intercept = new Intercept();
				// A third argument is passed to intercept as the split pattern; InterceptTest
				// shows that the one-argument form splits on $.
				String[] pieces = args.length > 2 ? intercept.intercept(args[1],
						args[2]) : intercept.intercept(args[1]);
				System.out.println();
				System.out.println(new JSONArray(pieces));
			} else if ("regex".equals(args[0])) {
				System.out.println(new Intercept().getRegex(args[1],
						Integer.parseInt(args[2])));
			} else {
				throw new IllegalArgumentException("未知的工作：" + args[0]);
			}
		} finally {
			context.close();
		}
	}
}
