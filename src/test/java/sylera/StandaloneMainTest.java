/*
 * Runs Class1.main in the same process with standard output captured, and checks the exact text
 * for a plain order, a bracketed order and three inputs that fail.
 */
package sylera;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.Test;

/** The command java sylera.Class1 ARGS evaluates each argument, calls sylera and prints the result. */
public class StandaloneMainTest {

    private static String run(String... args) {
        // Output is swapped for a buffer and restored in finally, so a throwing main cannot leave
        // it redirected. Line separators are normalized so the expected strings hold on any
        // platform.
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true));
        try {
            Class1.main(args);
        } finally {
            System.setOut(out);
        }
        return bytes.toString().replace(System.lineSeparator(), "\n");
    }

    @Test
    public void mainPrintsTheMagicSquareOrTheError() {
        // Order 4 prints the 4×4 square under an "ans =" label, each number right-aligned in six
        // columns.
        assertEquals("\nans =\n\n    16     2     3    13\n     5    11    10     8\n"
                + "     9     7     6    12\n     4    14    15     1\n\n", run("4"));
        assertEquals("\nans =\n\n     8     1     6\n     3     5     7\n     4     9     2\n\n", run("[3]"));
        assertEquals("Exception caught: com.mathworks.toolbox.javabuilder.MWException: Error using sylera\n"
                + "The order must be a real scalar.\n", run("[1 2]"));
        // An unknown name prints its own error first, and the call then still goes ahead and fails
        // on the order.
        assertEquals("com.mathworks.toolbox.javabuilder.MWException: Undefined function or variable 'hello'.\n"
                + "Exception caught: com.mathworks.toolbox.javabuilder.MWException: Error using sylera\n"
                + "The order must be a real scalar.\n", run("hello"));
        // Two arguments become two inputs, one more than sylera accepts.
        assertEquals("Exception caught: com.mathworks.toolbox.javabuilder.MWException: Error using sylera\n"
                + "Too many input arguments.\n", run("3", "'x'"));
    }
}
