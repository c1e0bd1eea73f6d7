/*
 * Runs a form for creating a place: it collects name, description, address, hours, a phone
 * contact, a price grade tapped on icons, one or more types, a required logo picture and up to
 * five gallery pictures. The send button validates the fields, uploads pending pictures one at a
 * time through AWSUploader, gathering the resulting media in mUploadMedias, and then passes a
 * LocalRequest to LocalController. Picked images reach onActivityResult, and mCurrentTarget
 * decides whether they go to the logo or to the gallery slot set by addNewImage. The controller
 * reports back through onResultService, which shows a success dialog and leaves the screen.
 */
package br.com.nortarex.vivajacutinga.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.support.v4.util.Pair
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.LinearSnapHelper
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView

import br.com.nortarex.vivajacutinga.App
import br.com.nortarex.vivajacutinga.R
import br.com.nortarex.vivajacutinga.activity.HomeActivity
import br.com.nortarex.vivajacutinga.adapter.GalleryAdapter
import br.com.nortarex.vivajacutinga.adapter.SpinnerAdapter
import br.com.nortarex.vivajacutinga.connection.controller.CacheController
import br.com.nortarex.vivajacutinga.connection.controller.LocalController
import br.com.nortarex.vivajacutinga.dialog.CustomAlertDialog
import br.com.nortarex.vivajacutinga.model.bean.Filter
import br.com.nortarex.vivajacutinga.model.bean.Local
import br.com.nortarex.vivajacutinga.model.bean.LocalRequest
import br.com.nortarex.vivajacutinga.model.bean.MediaBean
import br.com.nortarex.vivajacutinga.model.bean.MediaBeanRequest
import br.com.nortarex.vivajacutinga.util.AWSUploader
import br.com.nortarex.vivajacutinga.util.ImageLoader
import br.com.nortarex.vivajacutinga.util.ImagePicker
import br.com.nortarex.vivajacutinga.util.Mask
import br.com.nortarex.vivajacutinga.util.UtilsString

import com.jakewharton.rxbinding.view.RxView

import java.util.ArrayList
import java.util.Date

class NewPlaceFragment : DefaultFragment(), AdapterView.OnItemSelectedListener, CacheController.ShowServiceResultListener {

    /**
     * One request code serves both the logo and the gallery. The two are told apart only by
     * whether mCurrentTarget is null when the result arrives.
     */
    val ACTION_LOAD_PHOTO :Int = 23
    var mRootView: View? = null
    private var mNome: String? = null
    private var mDescricao: String? = null
    private var mEndereco: String? = null
    private var mDescricaoHorarios: String? = null
    private var mContatos: String? = null
    var mLocalController: LocalController? = null
    private var mPreco: Int? = null
    var mPriceContainer : ViewGroup? = null
    private var mGalleryList: RecyclerView? = null
    /**
     * Holds five gallery slots, and the same list object is given to GalleryAdapter. A slot with a
     * non-null bitmap is still waiting to be uploaded.
     */
    private val mBitmapArray = ArrayList<MediaBeanRequest>()
    /**
     * Holds media that are already uploaded and is sent as midias. getMain() true marks the logo,
     * and gallery entries are the same objects as their slots in mBitmapArray.
     */
    private val mUploadMedias = ArrayList<MediaBeanRequest>()
    /**
     * The logo bitmap waiting for upload. It is null once it has been uploaded or removed.
     */
    private var mBitmap: Bitmap? = null
    /**
     * Holds the slot index, the image view showing the picture, and a pair of the remove icon and
     * the placeholder text. When it is null, the next picked image becomes the logo.
     */
    private var mCurrentTarget: Triple<Int, ImageView, Pair<ImageView, TextView>>? = null
    var mSpinnerTypes: Spinner? = null
    /**
     * Stays false until the label is first tapped. Until then onItemSelected ignores selections,
     * including any that fire before the user opens the list.
     */
    var mAlreadyCreated = false
    var mTypesText: TextView? = null
    /**
     * mTypes holds the chosen types, and mTypesFilter holds the five types offered in the spinner.
     */
    var mTypes: MutableList<Filter>? = null
    var mTypesFilter: MutableList<Filter>? = null

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        mRootView = inflater?.inflate(R.layout.fragment_new_place, container, false)
        mGalleryList = mRootView!!.findViewById<View>(R.id.local_gallery_list) as RecyclerView
        mGalleryList?.setHasFixedSize(true)
        mGalleryList?.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        val snapHelper = LinearSnapHelper()
        snapHelper.attachToRecyclerView(mGalleryList)
        // This must run before the adapter is built, because the adapter receives this same list
        // and the slot indices rely on its five entries.
        prepareMediaList()
        mGalleryList?.adapter = GalleryAdapter(this, mBitmapArray)

        //SPINNER
        mSpinnerTypes = mRootView?.findViewById<View>(R.id.new_place_types_spinner) as Spinner
        mTypesText = mRootView?.findViewById<View>(R.id.new_place_types_text) as TextView
        mTypes = ArrayList<Filter> ()
        mTypesFilter = ArrayList<Filter> ()
        // The ids 1 to 5 are fixed here and reach the server through tipos when the place is
        // saved.
        var type : Filter = Filter()
        type.id = 1
        type.descricao = getString(R.string.sport)
        mTypesFilter?.add(type)
        type  = Filter()
        type.id = 2
        type.descricao = getString(R.string.gastronomy)
        mTypesFilter?.add(type)
        type  = Filter()
        type.id = 3
        type.descricao = getString(R.string.hotel)
        mTypesFilter?.add(type)
        type  = Filter()
        type.id = 4
        type.descricao = getString(R.string.leisure)
        mTypesFilter?.add(type)
        type = Filter()
        type.id = 5
        type.descricao = getString(R.string.turism)
        mTypesFilter?.add(type)

        mSpinnerTypes?.adapter = SpinnerAdapter(context, R.layout.row_spinner, mTypesFilter)
        mSpinnerTypes?.onItemSelectedListener = this
        // Tapping the label opens the spinner's list, so the types are picked through the label.
        RxView.clicks(mTypesText!!).subscribe {
            mAlreadyCreated = true
            mSpinnerTypes?.performClick()
        }


        mPriceContainer = mRootView?.findViewById<View>(R.id.prices_container) as ViewGroup
        // Icon i selects icons 0 through i. For example, tapping the third icon (position 2)
        // selects three icons, and fetchGrade then returns 3.
        for (position in 0..mPriceContainer!!.childCount-1) {
            mPriceContainer?.getChildAt(position)?.setOnClickListener{clearAllSelections(position)}
        }

        mLocalController = LocalController(activity, this)

        RxView.clicks(mRootView?.findViewById<View>(R.id.btn_send)!!).subscribe {
            if (validateLocal()) {
                // A logo is required. It can be either a pending bitmap or a main media kept from
                // an earlier upload.
                if(mBitmap != null || mUploadMedias.any { it.getMain() == true }) {

                    // If an earlier send already uploaded every picture, this skips uploading and
                    // saves with the media gathered so far.
                    if (mBitmap != null || mBitmapArray.any { it.getmBitmap() != null }) {
                        uploadImages()
                    } else {
                        saveLocal()
                    }
                } else {
                    CustomAlertDialog(activity, CustomAlertDialog.Type.CONTINUE, UtilsString.getStringHtml(activity, R.string.new_local_logo_error)).show()
                }
            } else {
                CustomAlertDialog(activity, CustomAlertDialog.Type.CONTINUE, UtilsString.getStringHtml(activity, R.string.new_place_error)).show()
            }
        }

        // Clearing mCurrentTarget sends the next picker result to the logo instead of a gallery
        // slot.
        RxView.clicks(mRootView?.findViewById<View>(R.id.photo_circle)!!).subscribe {
            mBitmap = null
            mCurrentTarget = null
            openImageIntent(ACTION_LOAD_PHOTO)
        }

        val editText = mRootView?.findViewById<View>(R.id.row_contacts) as EditText
        // Formats the number while it is typed. validateLocal unmasks it before checking and
        // sending.
        editText.addTextChangedListener(Mask.insert(Mask.PHONE_PATTERN, editText))
        return mRootView

    }

    override fun onResume() {
        super.onResume()
        (activity as HomeActivity).showBackButton(true)
        App.setShouldShowNotification(true)
        (activity as HomeActivity).setSelected((activity as HomeActivity).mMyCity!!)
    }

    /**
     * Records the gallery slot and views that the next picked image belongs to, then opens the
     * picker.
     */
    fun addNewImage(position: Int, imageView: ImageView, imageView2: ImageView, textView: TextView) {
        mCurrentTarget = Triple(position, imageView, Pair(imageView2, textView))
        openImageIntent(ACTION_LOAD_PHOTO)
    }

    /**
     * Five empty slots make up the whole gallery. Their indices are the positions used by
     * onActivityResult and the remove icons.
     */
    private fun prepareMediaList() {
        mBitmapArray.add(MediaBeanRequest())
        mBitmapArray.add(MediaBeanRequest())
        mBitmapArray.add(MediaBeanRequest())
        mBitmapArray.add(MediaBeanRequest())
        mBitmapArray.add(MediaBeanRequest())
    }

    /**
     * Uploads one picture per call and calls itself again from onSuccess, so pictures go up one
     * after another. Gallery pictures go first, in list order, and the logo in mBitmap goes last.
     * When nothing is left with a bitmap and mBitmap is null, it saves the place. An uploaded
     * gallery slot keeps its index and only loses its bitmap. onError closes the loading popup and
     * stops the chain; what was uploaded stays in mUploadMedias, so the next send uploads the rest.
     */
    private fun uploadImages() {
        // A new listener is made on each call. onSuccess picks the first slot that still has a
        // bitmap, the same one the upload below sent, so the returned URL lands on the matching
        // slot.
        val aws = AWSUploader.create(activity, object : AWSUploader.OnS3ResultListener {
            override fun onError() {
                mLocalController?.dismissLoadingPopup("")
                mLocalController?.setShowLoadingPopup(false)
            }

            override fun onSuccess(mediaBean: MediaBeanRequest?) {
                mLocalController?.dismissLoadingPopup("")
                mLocalController?.setShowLoadingPopup(false)
                val withbitmap = mBitmapArray.filter{ it.getmBitmap() != null }
                if (withbitmap.isNotEmpty()) {
                    mBitmapArray.filter {it.getmBitmap() != null}[0].apply {
                        setFileType(MediaBean.MediaFileType.PICTURE.type)
                        setUrl(mediaBean?.getUrl())
                        setMain(false)
                        setType(MediaBean.MediaType.EVENTO.code)
                        setDataCriacao(Date().time)
                        // Height and width are read before setmBitmap(null) below, which would
                        // otherwise leave no bitmap to measure.
                        setAltura(getmBitmap().height)
                        setLargura(getmBitmap().width)
                        // The slot object itself is added. Later, remove(mBitmapArray[i]) can find
                        // and drop it when the slot is replaced or cleared.
                        mUploadMedias.add(this)
                        setmBitmap(null)
                    }
                } else {
                    // No gallery bitmap is left, so this result is the logo. Its size is taken
                    // from mBitmap before that field is cleared.
                    mediaBean?.setAltura(mBitmap?.height)
                    mediaBean?.setLargura(mBitmap?.width)
                    mBitmap = null
                    mediaBean?.setMain(true)
                    mUploadMedias.add(mediaBean!!)
                }
                // The chain goes on until no bitmap remains, and then the check below calls
                // saveLocal.
                uploadImages()
            }
        })


        val withbitmap = mBitmapArray.filter{ it.getmBitmap() != null }
        // This is the end of the chain. It also runs directly from the send button when every
        // picture is already uploaded.
        if (withbitmap.isEmpty() && mBitmap == null) {
                mLocalController?.dismissLoadingPopup("")
                mLocalController?.setShowLoadingPopup(false)
                saveLocal()

        } else {
            // The popup is shown once per picture. onSuccess dismisses it before the next call
            // shows it again.
            mLocalController?.setShowLoadingPopup(true)
            mLocalController?.showLoadingDialog()
            if (mBitmapArray.filter{ it.getmBitmap() != null }.isNotEmpty()) {
                aws.uploadUserImage(mBitmapArray.filter {it.getmBitmap() != null}.first().getmBitmap(), MediaBean.MediaType.EVENTO)
            } else {
                if(mBitmap != null)
                    aws.uploadUserImage(mBitmap, MediaBean.MediaType.EVENTO)
            }
        }
    }



    /**
     * Selects the icons up to and including savedPosition and deselects the rest. Tapping the same
     * icon again keeps the same grade, and no tap brings the grade back to zero.
     */
    fun clearAllSelections (savedPosition: Int) {
        for (position in 0..mPriceContainer!!.childCount-1) {
            val imageView = mPriceContainer?.getChildAt(position)
            if (position <= savedPosition) {
                imageView?.isSelected = true
            } else {
                imageView?.isSelected = false
            }
        }
    }

    /**
     * Counts only the selected children that are ImageViews. Any other child of the container adds
     * nothing to the grade.
     */
    fun fetchGrade() : Int{
        var grade = 0
        for (position in 0..mPriceContainer!!.childCount-1) {
            val imageView = mPriceContainer?.getChildAt(position)
            if (imageView is ImageView) {
                if (imageView.isSelected) {
                    grade++
                }
            }
        }
        return grade
    }

    /**
     * Copies the fields into the members as a side effect. saveLocal sends those members, so this
     * must run before saveLocal. Text counts as filled when it is not the empty string, the grade
     * must be at least 1, and at least one type must be chosen.
     */
    fun validateLocal() : Boolean {
        mNome = (mRootView?.findViewById<View>(R.id.row_name) as EditText).text.toString()
        mDescricao = (mRootView?.findViewById<View>(R.id.row_description) as EditText).text.toString()
        mEndereco = (mRootView?.findViewById<View>(R.id.row_address) as EditText).text.toString()
        mDescricaoHorarios = (mRootView?.findViewById<View>(R.id.row_hours) as EditText).text.toString()
        // The unmasked contact is the value that is checked and sent.
        mContatos = Mask.unmask((mRootView?.findViewById<View>(R.id.row_contacts) as EditText).text.toString())
        mPreco = fetchGrade()
        if (mNome != ""
                && mDescricao != ""
                && mEndereco != ""
                && mDescricaoHorarios != ""
                && mContatos != ""
                && mPreco!! > 0
                && mTypes != null
                && mTypes!!.isNotEmpty()) {
            return true
        } else {
            return false
        }
    }

    /**
     * The controller was built with this fragment as listener, so the server's answer comes back
     * to onResultService.
     */
    fun saveLocal () {
        mLocalController?.saveLocal(LocalRequest().apply {
                                        // The list is passed by reference, so it holds every media
                                        // gathered by uploadImages, with the logo marked as main.
                                        midias = mUploadMedias
                                        nome = mNome
                                        texto = mDescricao
                                        endereco = mEndereco
                                        horarios = mDescricaoHorarios
                                        contatos = mContatos
                                        tipos = mTypes
                                        valor = mPreco
                                    })
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    /**
     * Each pick toggles a type. A type already in mTypes is removed, otherwise it is added. Types
     * are matched by their description text. The label is then rebuilt as the chosen descriptions,
     * each followed by a space. The spinner then goes back to its placeholder row, so picking the
     * same type again is reported too.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Ignores selections until the label has been tapped once.
        if (mAlreadyCreated) {
            val selectedText = (view as TextView).text.toString()
            // Only a text that matches one of the five offered types is acted on.
            val filtered = mTypesFilter!!.filter { it.descricao == selectedText }
            if (filtered.isNotEmpty()) {

                if (mTypes!!.filter { it.descricao == selectedText }.isNotEmpty()) {
                    // Removal builds a new list. For example, if mTypes holds Sport and Hotel and
                    // Hotel is picked, mTypes becomes Sport and the label becomes "Sport ".
                    mTypes = mTypes!!.filter{ it.descricao != selectedText}.toMutableList()
                    (mTypesText as TextView).text = ""
                    mTypes!!.forEach {
                        (mTypesText as TextView).append(it.descricao +" ")
                    }
                } else {
                    // Adds the matching entry from mTypesFilter, so mTypes shares those objects.
                    mTypes?.add(filtered.first())
                    (mTypesText as TextView).text = ""
                    mTypes!!.forEach {
                        (mTypesText as TextView).append(it.descricao +" ")
                    }
                }
            }
            parent?.setSelection(0)
        }
    }

    fun openImageIntent(action: Int) {
        // ImagePicker builds the chooser intent, and its result comes back to onActivityResult
        // under the given request code.
        val chooseImageIntent = ImagePicker.getPickImageIntent(context)
        startActivityForResult(chooseImageIntent, action)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick changes nothing, and mCurrentTarget keeps whatever was last set.
        if (resultCode == Activity.RESULT_OK) {
            // The result pair holds a Uri in first, used for display, and a Bitmap in second, kept
            // for upload.
            val result = ImagePicker.getImageFromResult(context, resultCode, data)
            when (requestCode) {
                ACTION_LOAD_PHOTO -> {
                    if (mCurrentTarget == null) {
                        ImageLoader.loadNewProfileImage(context, mRootView?.findViewById<View>(R.id.photo_circle) as ImageView, result.first as Uri)
                        // Hides the add-photo hint. The close icon shown below lets the logo be
                        // removed again.
                        mRootView?.findViewById<View>(R.id.new_photos)?.visibility = View.GONE
                        mBitmap = result.second as Bitmap
                        // A logo uploaded on an earlier send gives way to this one.
                        mUploadMedias.removeAll { it.getMain() == true }
                        mRootView?.findViewById<View>(R.id.img_close_white)?.visibility = View.VISIBLE
                        // Removing the logo drops both the pending bitmap and any uploaded main
                        // media, then restores the empty circle and the hint.
                        mRootView?.findViewById<View>(R.id.img_close_white)?.setOnClickListener{
                            mBitmap = null
                            mUploadMedias.removeAll { it.getMain() == true }
                            ImageLoader.loadNewProfileImage(context, mRootView?.findViewById<View>(R.id.photo_circle) as? ImageView, null)
                            mRootView?.findViewById<View>(R.id.img_close_white)?.visibility = View.GONE
                            mRootView?.findViewById<View>(R.id.new_photos)?.visibility = View.VISIBLE
                        }
                    } else {
                        ImageLoader.loadNewProfileImage(context, mCurrentTarget?.second, result.first as Uri)
                        // The slot now has a bitmap again, so the next send uploads it.
                        mBitmapArray[mCurrentTarget!!.first].setmBitmap(result.second as Bitmap)
                        // An earlier upload of this slot gives way to the new picture.
                        mUploadMedias.remove(mBitmapArray[mCurrentTarget!!.first])
                        mGalleryList?.smoothScrollToPosition(mCurrentTarget?.first!! +1)
                        // Shows the slot's remove icon.
                        mCurrentTarget?.third?.first?.visibility = View.VISIBLE
                        // The remove icon clears the slot it was set up for, not the latest target.
                        val target = mCurrentTarget!!
                        mCurrentTarget?.third?.first?.setOnClickListener{
                            mUploadMedias.remove(mBitmapArray[target.first])
                            // The slot gets a fresh object, so it is no longer the entry that was
                            // removed from mUploadMedias.
                            mBitmapArray[target.first] = MediaBeanRequest()
                            ImageLoader.loadNewProfileImage(context, target.second, null)
                            target.third.first?.visibility = View.GONE
                            target.third.second?.visibility = View.VISIBLE
                        }
                    }

                }
            }
        }
    }

    override fun onResultService(defaultResponse: Any?) {
        // Only a Local response counts as success. Any other response shows nothing.
        if (defaultResponse is Local) {
            CustomAlertDialog.showAlert(activity, R.string.new_place_or_event_succes, object : CustomAlertDialog.SuccessCallBack {
                override fun onOk() {
                    (activity as HomeActivity).onBackPressed()
                }
            })
        }
    }

    override fun onServiceFailure(action: String?, response: String?, cache: CacheController.CacheType?): Boolean {
        // Returns false for every failure and adds no handling of its own.
        return false
    }


}
