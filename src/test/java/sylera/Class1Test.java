/*
 * Exercises the generated Class1 wrapper around sylera: its three calling styles return the magic
 * square, and it can be built from a copied archive directory, an empty directory or no archive.
 * Instances refuse further calls after dispose or disposeAllInstances. After the first call the
 * runtime must report itself initialized.
 */
package sylera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mathworks.toolbox.javabuilder.MWApplication;
import com.mathworks.toolbox.javabuilder.MWArray;
import com.mathworks.toolbox.javabuilder.MWClassID;
import com.mathworks.toolbox.javabuilder.MWComponentOptions;
import com.mathworks.toolbox.javabuilder.MWCtfSource;
import com.mathworks.toolbox.javabuilder.MWException;
import com.mathworks.toolbox.javabuilder.MWNumericArray;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The compiled component sylera, called from code on the stand-in runtime. */
public class Class1Test {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Every row, column and diagonal sums to 15.
     */
    private static final double[][] MAGIC3 = {{8, 1, 6}, {3, 5, 7}, {4, 9, 2}};

    @Test
    public void syleraReturnsTheMagicSquare() throws Exception {
        Class1 c = new Class1();
        // One output is requested, with order 3 as the input.
        Object[] out = c.sylera(1, 3);
        MWNumericArray m = (MWNumericArray) out[0];
        assertEquals(MWClassID.DOUBLE, m.classID());
        assertArrayEquals(MAGIC3, (double[][]) m.toArray());
        assertEquals("     8     1     6\n     3     5     7\n     4     9     2", m.toString());
        // Frees the returned arrays' data once they have been read.
        MWArray.disposeArray(out);
        assertTrue(MWApplication.isMCRInitialized());

        Object[] lhs = new Object[1];
        // The array form fills lhs in place; row 3 of the order-4 square is 4, 14, 15, 1, summing
        // to 34 like every row.
        c.sylera(lhs, new Object[] {new MWNumericArray(4.0, MWClassID.DOUBLE)});
        assertArrayEquals(new double[] {4, 14, 15, 1}, ((double[][]) ((MWArray) lhs[0]).toArray())[3], 0);
        List<Object> lhsList = Arrays.asList(new Object[1]);
        // A plain Integer is accepted as input; order 1 yields the 1×1 square [1].
        c.sylera(lhsList, Arrays.asList((Object) 1));
        assertEquals("1", lhsList.get(0).toString().trim());
        // After dispose, any call must throw IllegalStateException with this message.
        c.dispose();
        try {
            c.sylera(1, 3);
            fail();
        } catch (IllegalStateException e) {
            assertEquals("Attempt to evaluate M function on terminated MCR", e.getMessage());
        }
    }

    @Test
    public void componentFromDirectoryOptionsAndAllInstancesDisposed() throws Exception {
        File ctfDir = dir.newFolder("ctf");
        // Copies the archive stored beside Class1 into a fresh folder, so the directory
        // constructor has something to open.
        try (InputStream in = Class1.class.getResourceAsStream("sylera.ctf")) {
            Files.copy(in, new File(ctfDir, "sylera.ctf").toPath());
        }
        Class1 fromDir = new Class1(ctfDir.getPath());
        assertArrayEquals(MAGIC3, (double[][]) ((MWArray) fromDir.sylera(1, 3.0)[0]).toArray());
        try {
            // A folder without the archive fails in the constructor itself.
            new Class1(dir.newFolder("empty").getPath());
            fail();
        } catch (MWException e) {
            assertTrue(e.getMessage().startsWith("Could not open the MWCtfSource"));
        }

        // without its archive the component holds no functions
        Class1 bare = new Class1(new MWComponentOptions(MWCtfSource.NONE));
        try {
            bare.sylera(1, 3);
            fail();
        } catch (MWException e) {
            // The message names int32, the type the Java int 3 is passed as.
            assertEquals("Undefined function 'sylera' for input arguments of type 'int32'.", e.getMessage());
        }

        // disposeAllInstances also reaches instances that were never disposed one by one, so both
        // must then refuse calls.
        Class1.disposeAllInstances();
        for (Class1 c : new Class1[] {fromDir, bare}) {
            try {
                c.sylera(1, 3);
                fail();
            } catch (IllegalStateException expected) {
            }
        }
    }
}
