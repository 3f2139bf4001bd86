/*
 * Solves a square linear system by Gauss-Jordan elimination with partial pivoting. solve copies
 * the coefficients and right-hand side into an augmented matrix, gaussjordan reduces it in place
 * while pivoteo picks and swaps pivot rows, and the last column then holds the solution. The
 * singular and det fields are shared state reset or overwritten on each call.
 */
package com.privelor.numericalmethodstools;

public  class GaussJordan{
    double det;   int i;   int n;    boolean  singular;

    double[] solve(int n, double[][]a,double c[]){
        this.n=n;
        // augmented matrix [a | c]
        double[][] l = new double[this.n][this.n+1];
        for (int i=0;i<this.n;i++)
        {    for (int j=0;j<this.n;j++)
            {    l[i][j]=a[i][j];
            }
        }
        for (int i=0;i<this.n;i++) { l[i][this.n]=c[i]; }
        double [] x= new  double [this.n];
        singular=false;
        gaussjordan(l,this.n);
        // x is still all zeros here, so a singular system yields a zero vector.
        if  (singular==true) return x;
        for ( i=0;i<this.n;i++)   { x[i]=  l[i][this.n]; }
        return x;
    }
    void  pivoteo(int p, double m[][], int s)  {
        double  largopivote=0.0; int indice=p;
        largopivote= Math.abs(m[p][p]);
        if(p<s) {
            for(int i=p+1;i<s;i++)
                if (Math.abs(m[i][p])>largopivote)
                {  largopivote= Math.abs(m[i][p]); indice=i;}
        }
        // A best pivot below 1e-10 marks the system singular and leaves the rows unswapped.
        if(largopivote<=0.0000000001) {singular=true;return;}
        else
        {
            if(indice!=p)
            {
                // Swaps all s+1 columns so the augmented right-hand side moves with its row.
                for(int i=0;i<s+1;i++) {
                    double aux=m[p][i];m[p][i]=m[indice][i]; m[indice][i]=aux; }
            }
        }
    }

    void gaussjordan(double m[][], int s)
    {    det=1;
        for (int r=0;r<s;r++)
        {
            pivoteo(r,m,s);
            if (singular==true) continue;
            // det becomes the running product of the pivots, taken before normalisation.
            det*=m[r][r];
            // Columns left of r in row r are already zero, so normalising starts at r+1.
            for (int c=r+1;c<s+1;c++)
                m[r][c]/=m[r][r];
            m[r][r]=1;
            for (int c=0;c<s;c++)
            {
                // Clears column r in every other row; rows whose entry is already near zero are
                // skipped.
                if (c!=r && !(Math.abs(m[c][r])<0.0000000001))
                {    for(int t=r+1;t<s+1;t++)   m[c][t]-=(m[c][r]*m[r][t]);
                    m[c][r]=0;
                }
            }
        }
    }

}
