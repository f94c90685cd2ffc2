/*
 * An interactive console menu that reads or changes the level of the logging setup under the
 * "univmax" profile through the JBoss management API. main creates one instance, opens a shared
 * static Scanner on standard input and calls run repeatedly until running is false. Each run
 * prints a menu, reads an integer choice and dispatches to getLogging or setLogging. Each of these
 * opens its own ModelControllerClient to port 9999 on the local host's canonical name, sends one
 * DMR request and closes the client. Failures come back as null or false and become a retry
 * message rather than ending the loop.
 */
package tools.univmaxLogging;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Scanner;

import org.jboss.as.controller.client.ModelControllerClient;
import org.jboss.dmr.ModelNode;

/* script to dynamically set the univmax application logging level
 * requires no arguments
 */

public class univmaxLogging {
    /**
     * Holds the last integer read; in the change branch run overwrites it with the level choice,
     * so its meaning depends on which prompt was answered last.
     */
    private int choice;
    private final int CHECK_LOGGING_LEVEL = 1;
    private final int CHANGE_LOGGING_LEVEL = 2;
    private final int QUIT = 3;

    /**
     * These are sub-menu numbers, not level names; run maps each to the string passed to
     * setLogging.
     */
    private final int DEBUG = 1;
    private final int INFO = 2;
    private final int WARN = 3;

    private String result;
    /**
     * run reads it without a null check, so main must create it before the first call to run.
     */
    private static Scanner scanner;

    /**
     * Cleared by run on QUIT or when standard input has no more tokens, which ends the loop in
     * main.
     */
    public boolean running;

    // Show the menu until the user quits
    public static void main(String[] args) {
  	  univmaxLogging logging = new univmaxLogging();
  	  scanner = new Scanner(System.in);
  	  logging.running = true;
  	  while (logging.running){
  	      logging.run();
  	  }
  	  logging.printMessage("Script closed");
  	  scanner.close();
    }

    // Run script
    public void run(){
  	  System.out.println("Please choose an option:");
  	  System.out.println("      1: Check logging level");
  	  System.out.println("      2: Change logging level");
  	  System.out.println("      3: Quit");
  	  // hasNextInt does not consume input, so the three branches cover an integer token, no token
  	  // at all, and a non-integer token.
  	  if (scanner.hasNextInt()){
            choice = scanner.nextInt();
            if (choice == CHECK_LOGGING_LEVEL){
    	        System.out.println("Connecting...");
    	        result = getLogging();
    	        System.out.println("Checking current log level...");
    	          if (result != null){
    	              System.out.println("Logger is currently set to: " + result);
    	              System.out.println("");
    	          } else {
    	              printMessage("An error occurred retrieving current level details. Please retry.");
    	          }
            } else if (choice == CHANGE_LOGGING_LEVEL){
    	          System.out.println("Change level to:");
    	          System.out.println("      1: DEBUG");
    	          System.out.println("      2: INFO");
    	          System.out.println("      3: WARN");
    	        if (scanner.hasNextInt()){
                    choice = scanner.nextInt();
                    boolean changed = false;
                    // For example, entering 5 fails all three comparisons, so the message is
                    // printed and no connection is made.
                    if (choice != DEBUG && choice != INFO && choice != WARN){  // reject anything but the listed levels
                        printMessage("Please provide correct input");
                    } else {
                        if (choice == DEBUG) {
                            System.out.println("Connecting...");
                            changed = setLogging("DEBUG");
                            System.out.println("Setting level to DEBUG... ");
                        }
                        if (choice == INFO) {
                            System.out.println("Connecting...");
                            changed = setLogging("INFO");
                            System.out.println("Setting level to INFO... ");
                        }
                        if (choice == WARN) {
                            System.out.println("Connecting...");
                            changed = setLogging("WARN");
                            System.out.println("Setting level to WARN... ");
                        }
  	                    if (changed) {
  	                        System.out.println("Log level changed succesfully.");
                            System.out.println("");
  	                    } else {
  	                        printMessage("An error occurred updating log levels. Please retry.");
  	                    }
                    }
                } else {
              	    // Discards the rest of the current line; without it the same non-integer token
              	    // would stay unread.
              	    scanner.skip("\\s*.*");
              	    printMessage("Please provide correct input");
              	}
            } else if (choice == QUIT){
                running = false;
            } else {
                printMessage("Please choose valid option");
            }
  	  } else if (!scanner.hasNext()){
  		  // hasNext returning false means standard input has ended, so prompting again could never
  		  // get an answer.
  		  printMessage("Please provide correct input");
  		  // input is exhausted, so stop instead of looping forever
  		  running = false;
  	  } else {
  		  // Same discard as in the sub-menu: a token such as "abc" is skipped with its line so the
  		  // next run prompts afresh.
  		  scanner.skip("\\s*.*");
  		  printMessage("Please provide correct input");
  	  }
    }

    protected void printMessage(String message){
  	  System.out.println(message);
  	  System.out.println("");
    }

    public String getLogging(){
        // try-with-resources closes the client on both return and exception paths.
        try (ModelControllerClient c = ModelControllerClient.Factory.create(InetAddress.getLocalHost().getCanonicalHostName(), 9999)) {

            ModelNode request = new ModelNode();
            request.get("operation").set("read-attribute");

            // The address is an ordered path: profile univmax, then logging subsystem, then the
            // file handler named FILE.
            ModelNode address = request.get("address");
            address.add("profile", "univmax");
            address.add("subsystem", "logging");
            address.add("size-rotating-file-handler", "FILE");

            request.get("name").set("level");

            ModelNode returnVal = c.execute(request);

            String level;
            // the level is only returned when the outcome is success
            if (returnVal.get("outcome").toString().replace("\"","").equals("success")){
                // toString on a string node keeps the surrounding quotes, so a result printed as
                // "DEBUG" in quotes is stripped to DEBUG; outcome is stripped the same way before
                // the comparison.
                level = returnVal.get("result").toString().replace("\"","");
            } else {
                level = null;
            }
            return level;
        } catch (IOException ioe){
            // Any failure, including host lookup or connection errors, yields null, which run
            // reports as a retry message.
            return null;
        } catch (Exception e) {
            return null;
        }
    }
  
  // change the logging level of the file handler and the root logger.
    // param = any one level of INFO/WARN/DEBUG
  
  public boolean setLogging(String level){
        try (ModelControllerClient c = ModelControllerClient.Factory.create(InetAddress.getLocalHost().getCanonicalHostName(), 9999)) {

            // Both writes go in one composite request, so the server returns a single outcome for
            // the pair. Steps run in the order added: file handler first, then root logger.
            ModelNode composite = new ModelNode();
            composite.get("operation").set("composite");

            ModelNode steps = composite.get("steps");

        //For the file target, change the “level” attribute with the status you want.
            ModelNode updateFileTarget = new ModelNode();
            updateFileTarget.get("operation").set("write-attribute");
            updateFileTarget.get("name").set("level");
            // level is passed through unchecked; run only ever supplies DEBUG, INFO or WARN.
            updateFileTarget.get("value").set(level);
            ModelNode addressNode = updateFileTarget.get("address");
            addressNode.add("profile", "univmax");
            addressNode.add("subsystem", "logging");
            addressNode.add("size-rotating-file-handler", "FILE");

         //For the “ROOT” logger, change the “level” attribute with the status you want
            ModelNode rootLevel = new ModelNode();
            rootLevel.get("operation").set("write-attribute");
            rootLevel.get("name").set("level");
            rootLevel.get("value").set(level);
            ModelNode rootLevelNode = rootLevel.get("address");
            rootLevelNode.add("profile", "univmax");
            rootLevelNode.add("subsystem", "logging");
            rootLevelNode.add("root-logger", "ROOT");

        //add changes to the composite step
            steps.add(updateFileTarget);
            steps.add(rootLevel);

        //run the executor 
            ModelNode returnVal = c.execute(composite);

            // Only the top-level outcome of the composite is checked, not the result of each step.
            boolean success;
            // returns success if the connection succeeded and it updated. if not, an error message is returned.
            if (returnVal.get("outcome").toString().replace("\"","").equals("success")){
                success = true;
            } else {
                success = false;
            }
            return success;
        } catch (IOException ioe){
            // Every exception maps to false, which run turns into the update error message.
            return false;
        } catch (Exception e) {
            return false;
        }
    }
}
