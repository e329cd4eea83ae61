/*
 * Stand-in for the native GPU library svdComplexDeviceLibrary that SVDMVCModelGPU loads through
 * JNA. The GPU library is not rebuilt: these machines have no GPU, so the two functions that the
 * model calls hand the work to LAPACK (cgesvd) and BLAS (cgemm) on the CPU.
 * Matrices are complex single precision, column-major, real and imaginary parts interleaved.
 */
#include <stddef.h>
#include <stdlib.h>

extern void cgesvd_(const char *jobu, const char *jobvt, const int *m, const int *n, float *a,
		const int *lda, float *s, float *u, const int *ldu, float *vt, const int *ldvt,
		float *work, const int *lwork, float *rwork, int *info, size_t, size_t);
extern void cgemm_(const char *transa, const char *transb, const int *m, const int *n,
		const int *k, const float *alpha, const float *a, const int *lda, const float *b,
		const int *ldb, const float *beta, float *c, const int *ldc, size_t, size_t);

/* A (mz-by-nz) = U (mz-by-mz) * diag(S) * VT (nz-by-nz); S gets min(mz,nz) values, descending. */
void selfSVD(int mz, int nz, float *A, float *S, float *U, float *VT)
{
	int lwork = -1, info;
	float query[2];
	float *rwork = malloc(sizeof(float) * 5 * (mz < nz ? mz : nz));
	cgesvd_("A", "A", &mz, &nz, A, &mz, S, U, &mz, VT, &nz, query, &lwork, rwork, &info, 1, 1);
	lwork = (int) query[0];
	float *work = malloc(sizeof(float) * 2 * lwork);
	cgesvd_("A", "A", &mz, &nz, A, &mz, S, U, &mz, VT, &nz, work, &lwork, rwork, &info, 1, 1);
	free(work);
	free(rwork);
}

/* MC (m1-by-n1) = MA (m1-by-mn2) * MB (mn2-by-n1) */
void selfgemm(int m1, int n1, int mn2, float *MA, float *MB, float *MC)
{
	const float one[2] = {1.0f, 0.0f}, zero[2] = {0.0f, 0.0f};
	cgemm_("N", "N", &m1, &n1, &mn2, one, MA, &m1, MB, &mn2, zero, MC, &m1, 1, 1);
}
