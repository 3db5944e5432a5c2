package compat;

/**
 * Declares no members of its own and only combines the listed interfaces.
 */
public interface ConvertibleValue extends i5.p_2, i5.q_2, i5.r_2, i5.s_2, i5.t_2, i5.u_2, i5.v_2, i5.w_2,
		i5.b_2, i5.c_2, i5.e_2, i5.f_2, i5.g_2, i5.h_2, i5.i_2,
		i5.j_2, i5.k_2, i5.m_2, i5.n_2 {

}
