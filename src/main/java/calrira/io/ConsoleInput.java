/*
 * Console input source. It prints prompts through the Environment's output and reads replies from
 * standard input through one BufferedReader owned by the singleton. prompt shows the prompt and
 * any bracketed default, reads one line, and uses the default when the reply is empty. promptAll
 * prints a heading, then calls prompt once per spec in order.
 */
package calrira.io;

import calrira.expr.Environment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class ConsoleInput implements InputSource {
   public static final ConsoleInput INSTANCE = new ConsoleInput();

   private final BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));

   private ConsoleInput(){}

   /** Reads one line through the shared reader, so no other reader of System.in takes its input. */
   public String readLine() throws IOException {
     return reader.readLine();
   }

   public String prompt(String prompt, String defaultResponse, Environment e) {
     try {
       String inputLine;
       
       // Example: prompt("Name", "Bob", e) prints "Name [Bob] ", and an empty reply returns Bob.
       // With a null default, end of input returns null.
       if (prompt != null)
         e.output(prompt + " ");
       if (defaultResponse != null && defaultResponse.length() > 0)
         e.output("[" + defaultResponse + "] ");

       inputLine = reader.readLine();

       if (defaultResponse != null && (inputLine == null || inputLine.length() == 0))
          inputLine = defaultResponse;

       return inputLine;

     } catch (IOException ioe) {
       System.out.println("Error in input: " + ioe);
       return "";
     }
   }

   public String[] promptAll(String prompt, PromptSpec ps[], Environment e) {
     if (prompt != null)
       e.outputln(prompt);

     int promptCount = ps.length;
     String[] responses = new String[promptCount];

     // Responses keep the order of the specs, so responses[i] answers ps[i].
     for (int i=0; i<promptCount; i++) {
       PromptSpec p = ps[i];

       responses[i] = this.prompt(p.prompt, p.defaultValue, e);
     }

     return responses;
   }
}
