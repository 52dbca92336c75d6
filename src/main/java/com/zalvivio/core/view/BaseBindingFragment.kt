package com.zalvivio.core.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

/**
 * The base of the app's fragments: the subclass gives its view (bindFragment), builds it
 * (initView) and lets go of it (unbindFragment, when the view is destroyed). Its view models
 * (`by viewModels()`) are built by Koin when Koin knows them.
 */
abstract class BaseBindingFragment : Fragment() {

    private val koinViewModelFactory by lazy {
        KoinViewModelFactory(requireActivity().application)
    }

    abstract fun bindFragment(inflater: LayoutInflater, container: ViewGroup?): View

    abstract fun initView(view: View, savedInstanceState: Bundle?)

    abstract fun unbindFragment()

    override fun getDefaultViewModelProviderFactory(): ViewModelProvider.Factory =
        koinViewModelFactory

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = bindFragment(inflater, container)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view, savedInstanceState)
    }

    override fun onDestroyView() {
        unbindFragment()
        super.onDestroyView()
    }
}
