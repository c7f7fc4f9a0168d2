package calrira.io;

import calrira.expr.Environment;

public interface InputSource {

   // If defaultResponse is not null and evaluates to a non-empty string, this prints it like so:
   // prompt: [responsehere]
   public String prompt(String prompt, String defaultResponse, Environment eIn);

   /**
    * ConsoleInput asks each spec in turn and returns the responses in spec order.
    */
   public String[] promptAll(String prompt,  calrira.io.PromptSpec specs[], Environment e);
}
