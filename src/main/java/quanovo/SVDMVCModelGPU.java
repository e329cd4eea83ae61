package quanovo;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;

import java.io.Serializable;
import java.util.Observable;

public class SVDMVCModelGPU extends Observable implements Library, Serializable {
	
	/**
	 * Both native methods are bound to the library by the static registration below. Callers read
	 * the results back from the arrays they pass, so those arrays must be allocated before the
	 * call.
	 */
	public static native void selfSVD(int mz, int nz, float[] MatrixA,
			float[] eigenvalue, float[] MatrixALeft,
			float[] MatrixARight);
	
	public static native void selfgemm( int m1, int n1, int mn2, float[] MA, float[] MB, float[] MC );
	
	public static final String JNA_LIBRARY_NAME = "svdComplexDeviceLibrary";
	public static final NativeLibrary JNA_NATIVE_LIB = NativeLibrary.getInstance(
			SVDMVCModelGPU.JNA_LIBRARY_NAME);
	static {
		// The library is loaded and both native methods are bound when the class initialises, so a
		// missing library makes class initialisation fail.
		Native.register(SVDMVCModelGPU.JNA_LIBRARY_NAME);
	}
	private static final long serialVersionUID = 1L;

	private	double[] fidRe;	// signales reconstruites par svd
	private	double[] fidIm;	// signales reconstruites par svd
	private int	maxNbComplex;// nombre de complexes 
	private int	td;	// nombre de complexes apres le traitement
	private int	tdeff;	// nombre de complexes apres le traitement
	
	private int n;		// =taille des colonnes = maxNbComplex - fenetre + 1
	private	int m;		// = taille des lignes = fenetre;
	private	int	minnm;	// =min(n,m)

	private	double[] eigenvalue;		// valeurs singulieres retournees par selfSVD
	private float[] MatrixA; 			// reserve de taille 2*n*m
	private float[] MatrixS;			// taille minnm
	private float[] MatrixR; 			// reserve de taille 2*n*n
	private float[] MatrixT; 			// reserves de taille 2*m*m

	public int getmaxNbComplex(){
		return maxNbComplex;
	}
	public int setmaxNbComplex(int x){
		return this.maxNbComplex=x;
	}
	public int getmvalue(){
		return m;
	}
	public int setmvalue(int x){
		return this.m=x;
	}
	
	public int getnvalue(){
		return n;
	}
	/**
	 * The argument is the window length, not n. With maxNbComplex 6 and a window of 3, n becomes
	 * 4, so maxNbComplex must be set before this is called.
	 */
	public int setnvalue(int x){
		return this.n = maxNbComplex-x+1;
	}
	public int getTD(){
		return td;
	}
	public int setTD(int x){
		return this.td=x;
	}
	public int getTDeff(){
		return tdeff;
	}
	public int setTDeff(int x){
		return this.tdeff=x;
	}
	public double[] getfidRe(){
		return fidRe;
	}
	public double[] setfidRe(double[] x){
		return this.fidRe=x;
	}
	public double[] getfidIm(){
		return fidIm;
	}
	public double[] setfidIm(double[] x){
		return this.fidIm=x;
	}
	public double[] getSVD(){
		return eigenvalue;
	}
	public double[] setSVD(double[] x){
		return this.eigenvalue=x;
	}
	

	/////////////////////////////////////////////////////////////////////////////
	
	public void essaiZsvd(){
	
		minnm = Math.min(n,m);
		eigenvalue = new double[minnm];
		// Each complex entry takes two floats, which is why every buffer size has a factor of 2.
		MatrixA = new float[2*n*m];
		MatrixS = new float[minnm];
		MatrixR = new float[2*n*n];
		MatrixT = new float[2*m*m];
		
		int	i,j,p=0;
		// Rows 2k and 2k+1 hold the real and imaginary parts of Hankel row k, so entry (k, j) is
		// sample k+j, and fidRe and fidIm need at least n+m-1 samples.
		float[][] ary = new float[2*n][m];

		/* construction de la matrice de Hankel (re/im entrelaces par ligne) */
		for (i=0; i < m; i++,p++){
			ary[0][i] = (float)fidRe[p];
			ary[1][i] = (float)fidIm[p];
		}
		// New samples fill only the last column of each later row pair. The loop below fills the
		// other columns by shifting the previous pair left, so it must run after this one and in
		// increasing order.
		for (i=2; i < 2*n; i+=2,p++){
			ary[i][m-1] = (float)fidRe[p];
			ary[i+1][m-1] = (float)fidIm[p];
		}
		for (i=2; i < 2*n; i+=2)
			for (j=0; j< m-1; j++){
				ary[i][j] = ary[i-2][j+1];
				ary[i+1][j] = ary[i-1][j+1];
			}
		 
/* *****renversement des indice et remplissage *************/
		int q=0;
		// The matrix is flattened column by column, so column j occupies MatrixA[2nj] to
		// MatrixA[2nj+2n-1], with each real part next to its imaginary part.
		for (i=0; i < m; i++) {
			for (j=0; j < 2*n; j++){
				MatrixA[q] = ary[j][i];				
				q++;
			}
		}
		selfSVD(n,m, MatrixA,
			    MatrixS,
			    MatrixR,
			    MatrixT);
		
		for (i=0; i < minnm; i++){
			eigenvalue[i] = MatrixS[i];		
		}
	}

 /***************************************************************************
  * Retrouve les valeurs du le FID GPU (parametres specifiques)
  ***************************************************************************/
public void createFID() {
 		
	float MatrixS2D[] = new float[2*n*m];
	float MatrixTmp[] = new float[2*n*m];
	float MatrixHankel[]= new float[2*n*m];
	double[][] hankelreDouble = new double[n][m];
	double[][] hankelimDouble = new double[n][m];
	for (int i = 0; i < 2*n*m; i++) 
			MatrixS2D[i]=0f;

	int q = 0;
	// In this interleaved column-major n-by-m layout, diagonal entry (p,p) sits at 2(p*n+p) =
	// 2p(n+1). Only its real part is set.
	for (int p = 0; p < minnm; p++) {
			MatrixS2D[q]=(float) eigenvalue[p]; 
			q+=2*(n+1);
	}
				
	// This needs MatrixR, MatrixT and eigenvalue from an earlier essaiZsvd call. The two products
	// put an n-by-m matrix into MatrixHankel, in the same layout as MatrixA.
	selfgemm( n, m, m, MatrixS2D, MatrixT, MatrixTmp );
	selfgemm( n, m, n, MatrixR, MatrixTmp, MatrixHankel );

/* *****renversement des indices et remplissage ******************/
 	int p = 0;
	for (int i=0; i < m; i++) {		
		for (int j=0; j < n; j++){
			hankelreDouble[j][i] = MatrixHankel[p];
			hankelimDouble[j][i] = MatrixHankel[p+1];
			p+=2;
		}
	}
	// The averages below accumulate with +=, so both arrays are cleared first.
	for (int i = 0; i < maxNbComplex; i++){
		fidRe[i]=0;
		fidIm[i]=0;
	}
	/* debut du FID */
	for (int i=0; i<m-1; i++){
		// Output sample i is the mean of all Hankel entries whose row plus column equals i. Each
		// of the first m-1 samples has only i+1 such entries.
		for (int j=0; j<= i; j++){
			fidRe[i] += hankelreDouble[i-j][j];
			fidIm[i] += hankelimDouble[i-j][j];
		}
		fidRe[i]/=(i+1);
		fidIm[i]/=(i+1);
    }
	/* cas general */
	for (int i=0; i<=n-m; i++) {
		// Samples m-1 to n-1 each see a full anti-diagonal of m entries, which assumes n is at
		// least m.
		for (int j=0; j<m; j++) {
			fidRe[m-1+i] += hankelreDouble[m-1+i-j][j];
			fidIm[m-1+i] += hankelimDouble[m-1+i-j][j];
		} 
		fidRe[m-1+i]/=m;
		fidIm[m-1+i]/=m;
	}
			  
	/* fin du FID */
	for (int i=0; i<m-1; i++){
		// The last m-1 samples, n to n+m-2, have shrinking anti-diagonals. With n 4 and m 3, the
		// three loops cover indices 0-1, 2-3 and 4-5, six samples in all.
		for (int j=0; j<m-1-i; j++){
			fidRe[n+i] += hankelreDouble[n-m+1+i+j][m-1-j];
			fidIm[n+i] += hankelimDouble[n-m+1+i+j][m-1-j];
		}
		fidRe[n+i]/=(m-1-i);
		fidIm[n+i]/=(m-1-i);
	}

	}
 }
