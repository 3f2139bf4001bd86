/*
 * Lets the user type an n×n linear system A x = b into a generated grid of text fields and solve
 * it with one of five methods picked in a spinner, writing the results into a second table. The
 * first button reads n, rebuilds the grid and keeps its fields in inputFields. The second button
 * reads n again, parses the grid into a coefficient matrix with one spare column plus a separate
 * vector b, and branches on the spinner position. The two eliminations display the upper
 * triangular system before the solution, and the two iterative methods share one routine that a
 * flag switches. Any exception thrown while handling a click is caught there and shown as a toast.
 */
package com.privelor.numericalmethodstools;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class LinearSystems extends AppCompatActivity {
    /**
     * Order matters: the calculate handler branches on the spinner position, so index 0 is simple
     * elimination and index 4 is Jacobi.
     */
    String[] methods = new String[]{"Gauss Elimination (simple)", "Gauss Elimination (pivoting)",
            "Gauss-Jordan", "Gauss-Seidel", "Jacobi"};
    /**
     * Filled by the build button as n rows of n+1 fields, where the last column holds b; the
     * calculate handler reads it. It stays null until the grid is first built, so an early
     * calculate throws and ends in the toast.
     */
    EditText[][] inputFields;
    /**
     * Header labels for the grid's first row: n coefficient columns followed by one b column.
     */
    TextView[] headerLabels;
    Spinner methodsl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_linear_systems);

        // The spinner lists the method names from the methods array through a simple adapter.
        methodsl = (Spinner) findViewById(R.id.listLS);
        ArrayAdapter<String> adaptern = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, methods);
        methodsl.setAdapter(adaptern);

        // Initializes the mobile ads SDK and loads a banner into the layout's ad view.
        MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        Toolbar actionToolbar = (Toolbar) findViewById(R.id.appbar);
        setSupportActionBar(actionToolbar);
        // The up arrow produces android.R.id.home, which menuChoice handles by returning to
        // MainActivity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Button inteButton = (Button) findViewById(R.id.inteR);
        Button calcButton = (Button) findViewById(R.id.calcu);
        inteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    TableLayout inputTable = (TableLayout) findViewById(R.id.TableRe);
                    // Clears any earlier grid so that building again replaces the rows instead of
                    // stacking new ones below them.
                    inputTable.removeAllViews();
                    EditText tmpET = (EditText) findViewById(R.id.ng);
                    // A blank or non-integer size throws NumberFormatException, and a negative
                    // size makes the array allocation throw; both are caught below and shown as a
                    // toast.
                    int var_size = Integer.parseInt(tmpET.getText().toString());
                    inputFields = new EditText[var_size][var_size +1];
                    headerLabels = new TextView[var_size +1];
                    TableRow inputRow = new TableRow(LinearSystems.this);
                    // Builds the header row: i < n gives "A(i,k)" labels for the coefficient
                    // columns, and i == n gives the "b(i)" label.
                    for (int i = 0; i < var_size +1; i++) {
                        headerLabels[i] = new TextView(LinearSystems.this);
                        if (i<var_size) {
                            headerLabels[i].setText("A(i,"+(i+1)+")");
                            headerLabels[i].setTextColor(Color.BLACK);
                        } else {
                            headerLabels[i].setText("b(i)");
                            headerLabels[i].setTextColor(Color.BLACK);
                        }
                        inputRow.addView(headerLabels[i]);
                    }
                    inputTable.addView(inputRow);
                    for (int j = 0; j < var_size; j++) {
                        inputRow = new TableRow(LinearSystems.this);
                        for (int i = 0; i < var_size+1; i++) {
                            // Each field accepts signed decimal input, so the values can be read
                            // later with Double.parseDouble.
                            inputFields[j][i] = new EditText(LinearSystems.this);
                            inputFields[j][i].setInputType(InputType.TYPE_CLASS_NUMBER
                                    | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                            inputFields[j][i].setWidth(200);
                            inputFields[j][i].setTextColor(Color.BLACK);
                            inputRow.addView(inputFields[j][i]);
                        }
                        inputTable.addView(inputRow);
                    }
                }catch(Exception e)
                {
                    Toast.makeText(getBaseContext(), "Check input data", Toast.LENGTH_LONG).show();
                }
            }
        });

        calcButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    EditText tmpET = (EditText) findViewById(R.id.ng);
                    // n is parsed again rather than taken from the grid; if it now exceeds the
                    // grid's size, reading inputFields goes out of bounds and the toast is shown.
                    int var_size = Integer.parseInt(tmpET.getText().toString());
                    double[] solresult= new double[var_size];
                    // The extra column is never filled and stays 0.0; isDiagonallyDominant
                    // iterates over the full row length, so this zero column adds nothing to its
                    // sums.
                    double [][] coef_mat = new double[var_size][var_size +1];
                    double [] ter_indp = new double[var_size];
                    for (int i = 0; i < var_size; i++) {
                        for (int j = 0; j < var_size; j++) {
                            // Any blank or non-numeric cell throws here, before any solver runs.
                            coef_mat[i][j] = Double.parseDouble(inputFields[i][j].getText().toString());
                        }
                    }
                    for (int i = 0; i < var_size; i++) {
                        ter_indp[i] = Double.parseDouble(inputFields[i][var_size].getText().toString());
                    }

                    // Position 0 is simple elimination, 1 is pivoting elimination, 2 is
                    // Gauss-Jordan, 3 is Gauss-Seidel and 4 is Jacobi.
                    int pos_m= methodsl.getSelectedItemPosition();
                    if (pos_m==0) {
                        // ge_simple clears TableRe2 and writes the triangular system into it, so
                        // this branch appends the heading and solution rows below that system.
                        // Both arrays are modified in place.
                        solresult= ge_simple(coef_mat,ter_indp);
                        TableLayout solTable = (TableLayout) findViewById(R.id.TableRe2);
                        TextView resultLabel = new TextView(LinearSystems.this);
                        resultLabel.setText("Solution vector");
                        TableRow inputRow = new TableRow(LinearSystems.this);
                        inputRow.addView(resultLabel);
                        solTable.addView(inputRow);
                        TextView[] solFields = new TextView[var_size];
                        for (int i = 0; i < var_size; i++) {
                            inputRow = new TableRow(LinearSystems.this);
                            solFields[i] = new TextView(LinearSystems.this);
                            solFields[i].setText("x"+(i+1)+"= "+ solresult[i]);
                            solFields[i].setTextColor(Color.BLACK);
                            solFields[i].setTextSize(20);
                            inputRow.addView(solFields[i]);
                            solTable.addView(inputRow);
                        }
                    }
                    if (pos_m==1) {
                        // ge_piv swaps and reduces the rows of coef_mat and ter_indp in place, and
                        // then fills TableRe2 the same way ge_simple does.
                        solresult= ge_piv(coef_mat,ter_indp);
                        TableLayout solTable = (TableLayout) findViewById(R.id.TableRe2);
                        TextView resultLabel = new TextView(LinearSystems.this);
                        resultLabel.setText("Solution vector");
                        TableRow inputRow = new TableRow(LinearSystems.this);
                        inputRow.addView(resultLabel);
                        solTable.addView(inputRow);
                        TextView[] solFields = new TextView[var_size];
                        for (int i = 0; i < var_size; i++) {
                            inputRow = new TableRow(LinearSystems.this);
                            solFields[i] = new TextView(LinearSystems.this);
                            solFields[i].setText("x"+(i+1)+"= "+ solresult[i]);
                            solFields[i].setTextColor(Color.BLACK);
                            solFields[i].setTextSize(20);
                            inputRow.addView(solFields[i]);
                            solTable.addView(inputRow);
                        }

                    }
                    if (pos_m==2) {
                        GaussJordan gj = new GaussJordan();
                        solresult= gj.solve(var_size, coef_mat, ter_indp);
                        TableLayout solTable = (TableLayout) findViewById(R.id.TableRe2);
                        // This branch clears the result table first, so only the solution rows
                        // appear, with no heading.
                        solTable.removeAllViews();
                        TextView[] solFields = new TextView[var_size];
                        for (int i = 0; i < var_size; i++) {
                            TableRow inputRow = new TableRow(LinearSystems.this);
                            solFields[i] = new TextView(LinearSystems.this);
                            solFields[i].setText("x"+(i+1)+"= "+ solresult[i]);
                            solFields[i].setTextColor(Color.BLACK);
                            solFields[i].setTextSize(20);
                            inputRow.addView(solFields[i]);
                            solTable.addView(inputRow);
                        }
                    }
                    if (pos_m==3) {
                        // A flag of 1 selects in-place updates in jacobi_gauss_s, where each new
                        // component is used at once by the rows after it.
                        int flag = 1;
                        jacobi_gauss_s(var_size, coef_mat, ter_indp, flag);
                    }
                    if (pos_m==4) {
                        // A flag of 0 selects updates that only take effect after the whole sweep
                        // has finished.
                        int flag = 0;
                        jacobi_gauss_s(var_size, coef_mat, ter_indp, flag);
                    }
                }catch(Exception e)
                {
                    // Catches parse errors, index errors and the ArithmeticException the
                    // eliminations throw for a tiny pivot. Those eliminations have already written
                    // their own message into the table.
                    Toast.makeText(getBaseContext(), "Check input data", Toast.LENGTH_LONG).show();
                }
            }
        });
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        createMenu(menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return menuChoice(item);
    }
    private void createMenu(Menu menu) {
    }
    private boolean menuChoice(MenuItem item) {
        // Only the home button is handled; it starts MainActivity and finishes this activity so it
        // leaves the back stack.
        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent(LinearSystems.this, MainActivity.class);
            startActivity(intent);
            finish();
        }
		return false;
    }
    /**
     * Solves iteratively from the zero vector, reading the iteration limit and tolerance from the
     * dxtMaxIte and et fields. It iterates only when the matrix passes isDiagonallyDominant, and
     * in every case it rewrites TableRe2 with either the iterate or a message.
     */
    void jacobi_gauss_s(int var_size, double [][] coef_mat, double [] ter_indp, int flag) {
        EditText et = (EditText) findViewById(R.id.et);
        EditText tmpET = (EditText) findViewById(R.id.dxtMaxIte);
        // xt holds the current iterate. xtl holds the previous iterate when flag is 1, and the
        // newly computed one when flag is 0.
        double xtl[] = new double[var_size];
        double xt[] = new double[var_size];
        for (int i = 0; i < var_size; i++) {
            xt[i] = 0;
        }
        // A parse failure here propagates to the calculate handler's catch and ends in the toast.
        int maxiter = Integer.parseInt(tmpET.getText().toString());
        double error = Double.parseDouble(et.getText().toString());
        int count=0;
        if (isDiagonallyDominant(coef_mat)) {
            boolean continua = false;
            // Stops once a sweep converges or after maxiter sweeps; with maxiter ≤ 0 no sweep runs
            // and the zero vector is reported as not converged.
            while ((continua == false) && (count < maxiter)) {
                if (flag==1)
                {
                    // With flag 1, xt is overwritten during the sweep, so the old values are
                    // copied first for the convergence test.
                    for (int i = 0; i < var_size; i++) {
                        xtl[i] = xt[i];
                    }
                }
                for (int i = 0; i < var_size; i++) {
                    double sum = 0;
                    for (int j = 0; j < var_size; j++) {
                        // Skips the diagonal term, since that term is moved to the left side and
                        // divided out below.
                        if ((i - j) != 0) {
                            sum += coef_mat[i][j] * xt[j];
                        }
                    }
                    if (flag == 0) {
                        // With flag 0, each row uses only the previous iterate. For
                        // A=[[4,1],[1,3]] and b=[5,4], the first sweep from zero gives 1.25 and
                        // 1.3333.
                        xtl[i] = (ter_indp[i] - sum) / coef_mat[i][i];
                    }
                    else
                    {
                        // With flag 1, the new value goes into xt at once, so later rows in the
                        // same sweep use it. For the same system this gives x1=1.25, then
                        // x2=(4−1.25)/3≈0.9167.
                        xt[i] = (ter_indp[i] - sum) / coef_mat[i][i];
                    }
                }
                count++;
                continua = true;
                for (int i = 0; i < var_size; i++) {
                    // Convergence requires every component's change to be within the tolerance;
                    // one larger change keeps the loop going.
                    if ((Math.abs(xt[i] - xtl[i])) > error) {
                        continua = false;
                    }
                    if (flag == 0) {
                        // With flag 0, the new value is copied into xt only after the comparison,
                        // so the test still compares the old and new iterates.
                        xt[i] = xtl[i];
                    }
                }
            }
            // continua is true only when the last sweep met the tolerance; otherwise count equals
            // maxiter.
            if (continua) {
                TableLayout solTable = (TableLayout) findViewById(R.id.TableRe2);
                solTable.removeAllViews();
                TextView[] solFields = new TextView[var_size];
                for (int i = 0; i < var_size; i++) {
                    TableRow inputRow = new TableRow(LinearSystems.this);
                    solFields[i] = new TextView(LinearSystems.this);
                    solFields[i].setText("x"+(i+1)+"= "+ xt[i]);
                    solFields[i].setTextColor(Color.BLACK);
                    solFields[i].setTextSize(20);
                    inputRow.addView(solFields[i]);
                    solTable.addView(inputRow);
                }
                TableRow inputRow = new TableRow(LinearSystems.this);
                TextView resultLabel = new TextView(LinearSystems.this);
                resultLabel.setText("Solution in " +count +" iterations");
                inputRow.addView(resultLabel);
                solTable.addView(inputRow);

                for(int i = 0; i < var_size; i++)
                {

                }
            } else
            {
                for(int i = 0; i < var_size; i++)
                {

                }
                // When the limit is reached, the last iterate is still listed, followed by the
                // failure message with the number of sweeps.
                TableLayout solTable = (TableLayout) findViewById(R.id.TableRe2);
                solTable.removeAllViews();
                TextView[] solFields = new TextView[var_size];
                for (int i = 0; i < var_size; i++) {
                    TableRow inputRow = new TableRow(LinearSystems.this);
                    solFields[i] = new TextView(LinearSystems.this);
                    solFields[i].setText("x"+(i+1)+"= "+ xt[i]);
                    solFields[i].setTextColor(Color.BLACK);
                    solFields[i].setTextSize(20);
                    inputRow.addView(solFields[i]);
                    solTable.addView(inputRow);
                }
                TableRow inputRow = new TableRow(LinearSystems.this);
                TextView resultLabel = new TextView(LinearSystems.this);
                resultLabel.setText("Solution doesn't converge in " +count +" iterations");
                inputRow.addView(resultLabel);
                solTable.addView(inputRow);
            }
        }else
        {
            // For a matrix that is not dominant, no iteration is attempted and only the message is
            // shown.
            TableLayout solTable = (TableLayout) findViewById(R.id.TableRe2);
            solTable.removeAllViews();
            TableRow inputRow = new TableRow(LinearSystems.this);
            TextView resultLabel = new TextView(LinearSystems.this);
            resultLabel.setText("Matrix isn't diagonally dominant");
            inputRow.addView(resultLabel);
            solTable.addView(inputRow);
        }
    }
    /**
     * Tests weak row dominance: a row fails only if |a_ii| is strictly less than the sum of the
     * other entries' absolute values. [2,1,1] passes because 2 equals 2, while [1,2] fails. An
     * empty matrix returns true.
     */
    public boolean isDiagonallyDominant(double[][] matrix)
    {
        for(int i=0;i<matrix.length;i++) {
            double sum = 0;
            //check for each column of the row
            for(int j=0;j<matrix[i].length;j++) {
                //don't add the diagonal element
                if(j!=i) {
                    sum+=Math.abs(matrix[i][j]);
                }
            }
            //now check if diagonal element is less than sum of non-diagonal element.
            if(Math.abs(matrix[i][i]) < sum)
                return false;
        }
        return true;
    }
    /**
     * Forward elimination without row exchanges, which overwrites coef_mat and indp_cst in place.
     * It displays the triangular system and then back-substitutes on the modified arrays.
     */
    public  double[] ge_simple(double[][] coef_mat, double[] indp_cst)
    {
        int var_size=indp_cst.length;
        for(int k = 0; k < var_size; k++) {
            // Shows the message for a pivot at or below 1E-10 and stops there, since dividing by
            // that pivot would yield Infinity or NaN; the caller's catch shows the toast.
            if(Math.abs(coef_mat[k][k])<=1E-10)
            {
                TableLayout solTable = (TableLayout) findViewById(R.id.TableRe2);
                solTable.removeAllViews();
                TextView resultLabel = new TextView(LinearSystems.this);
                resultLabel.setText("Matrix isn't diagonally dominant");
                TableRow inputRow = new TableRow(LinearSystems.this);
                inputRow.addView(resultLabel);
                solTable.addView(inputRow);
                throw new ArithmeticException();
            }
            // Subtracts mult times row k from each lower row. For A=[[2,1],[4,3]] and b=[3,7],
            // mult=2 turns row 2 into [0,1] and b into [3,1].
            for (int j = k + 1; j < var_size; j++) {
                double mult = coef_mat[j][k] / coef_mat[k][k];
                indp_cst[j] -= indp_cst[k] * mult;
                // Starts at column k, because columns left of k are already eliminated in rows
                // below k and back substitution never reads them.
                for (int k1 = k; k1 < var_size; k1++) {
                    coef_mat[j][k1] -= coef_mat[k][k1] * mult;
                }
            }
        }
        // The display uses a separate copy, so zeroing tiny entries below does not change the
        // values used in back substitution.
        double [][] sys_trian= new double[var_size][var_size +1];
        for (int i = 0; i < var_size; i++) {
            for (int j = 0; j < var_size; j++) {
                sys_trian[i][j] = coef_mat[i][j];
            }
        }
        for (int i = 0; i < var_size; i++) {
            sys_trian[i][var_size] = indp_cst[i];
        }
        TableLayout inputTable = (TableLayout) findViewById(R.id.TableRe2);
        inputTable.removeAllViews();
        TextView[] input = new TextView[var_size];
        TableRow inputRow = new TableRow(LinearSystems.this);
        TextView resultLabel = new TextView(LinearSystems.this);
        resultLabel.setText("Upper triangular system");
        inputRow.addView(resultLabel);
        inputTable.addView(inputRow);
        for (int j = 0; j < var_size; j++) {
            inputRow = new TableRow(LinearSystems.this);
            for (int i = 0; i < var_size+1; i++) {
                input[j] = new TextView(LinearSystems.this);
                // Displays residues below 1E-10 as 0 instead of tiny round-off values.
                if (Math.abs(sys_trian[j][i])<1E-10) {
                    sys_trian[j][i] = 0;
                }
                input[j].setText(sys_trian[j][i]+" |");
                input[j].setTextColor(Color.BLACK);
                input[j].setTextSize(20);
                inputRow.addView(input[j]);
            }
            //adding the finished row to the table
            inputTable.addView(inputRow);
        }
        for (int i = 0; i < var_size; i++) {
        }
        double[] x = new double[var_size];
        // Back substitution from the last row upward: each x[i] uses the x[j] already found for j
        // > i. In the example, x2=1/1=1 and x1=(3−1·1)/2=1.
        for (int i = var_size - 1; i >= 0; i--) {
            double sum = 0;
            for (int j = i + 1; j < var_size; j++) {
                sum += coef_mat[i][j] * x[j];
            }
            x[i] = (indp_cst[i] - sum) / coef_mat[i][i];
        }
        return x;
    }
    /**
     * Gaussian elimination with partial pivoting. For each column, it moves the row with the
     * largest absolute entry at or below the diagonal into pivot position, then eliminates below
     * it. Both a and b are changed in place.
     */
    double[] ge_piv(double[][] a, double[] b)
    {
        double[] x;
        double temp;
        int si, rmax, n= b.length;
        for (int i = 0; i < n; i++) {
            // Writes the current column index to standard output on each pass.
            System.out.println("Index i="+i);
            si = i + 1;
            rmax=i;
            //Search the largest entry in column i at or below the pivot
            for (int ii= si; ii < n; ii++) {
                if (Math.abs(a[ii][i]) > Math.abs(a[rmax][i])) {
                    rmax = ii;
                }
            }
            //SWAP row i for row with largest ABS value
            double[] temp_row = a[i];a[i] = a[rmax];a[rmax] = temp_row;
            temp = b[i]; b[i] = b[rmax]; b[rmax] = temp;
            // Shows the message for a pivot at or below 1E-10 and stops there, as in ge_simple.
            if(Math.abs(a[i][i])<=1E-10)
            {
                TableLayout solTable = (TableLayout) findViewById(R.id.TableRe2);
                solTable.removeAllViews();
                TextView resultLabel = new TextView(LinearSystems.this);
                resultLabel.setText("Matrix isn't diagonally dominant");
                TableRow inputRow = new TableRow(LinearSystems.this);
                inputRow.addView(resultLabel);
                solTable.addView(inputRow);
                throw new ArithmeticException();
            }
            //Eliminate the entries below the pivot in A and b
            for (int iii= si; iii < n; iii++) {
                // temp is reused here as the row multiplier, after serving as the swap buffer
                // above.
                temp= a[iii][i]/ a[i][i];
                b[iii]= b[iii] - b[i] * temp;
                for (int iiii=i; iiii < n; iiii++) {
                    a[iii][iiii]= a[iii][iiii] - a[i][iiii] * temp;
                }
            }
        }
        //initialize array
        double [][] sys_trian= new double[n][n+1];
        // Builds the augmented copy [a | b] only for display, the same way ge_simple does.
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < n; j++) {
                sys_trian[i][j] = a[i][j];
            }
        }
        for (int i = 0; i < n; i++) {
            sys_trian[i][n] = b[i];
        }
        TableLayout inputTable = (TableLayout) findViewById(R.id.TableRe2);
        inputTable.removeAllViews();
        TextView[] input = new TextView[n];
        TableRow inputRow = new TableRow(LinearSystems.this);
        TextView resultLabel = new TextView(LinearSystems.this);
        resultLabel.setText("Upper triangular system");
        inputRow.addView(resultLabel);
        inputTable.addView(inputRow);
        for (int j = 0; j < n; j++) {
            inputRow = new TableRow(LinearSystems.this);
            for (int i = 0; i < n+1; i++) {
                input[j] = new TextView(LinearSystems.this);
                // The display cutoff here is 1E-11, which is stricter than ge_simple's 1E-10.
                if (Math.abs(sys_trian[j][i])<1E-11) {
                    sys_trian[j][i] = 0;
                }
                input[j].setText(sys_trian[j][i]+" |");
                input[j].setTextColor(Color.BLACK);
                input[j].setTextSize(20);
                inputRow.addView(input[j]);
            }
            //adding the finished row to the table
            inputTable.addView(inputRow);
        }
        for (int j = 0; j < n; j++) {
        }
        // back substitution
        x= new double[n];
        // Back substitution over the swapped and reduced rows. Because b was swapped along with a,
        // the result is in the original variable order.
        for (int row=n-1; row >= 0; row--) {
            double sum=0.0;
            for (int j=row+1; j < n; j++) {
                sum += a[row][j] * x[j];
            }
            x[row]= (b[row] - sum) / a[row][row];
        }
        return x;
    }
}
