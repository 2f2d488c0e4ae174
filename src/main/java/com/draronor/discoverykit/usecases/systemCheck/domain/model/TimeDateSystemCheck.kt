package com.draronor.discoverykit.usecases.systemCheck.domain.model

import android.content.Context
import android.provider.Settings

import com.instacart.library.truetime.TrueTime

import io.reactivex.Completable

import java.text.SimpleDateFormat
import java.util.Calendar

data class TimeDateSystemCheck(override val title: String,
                               override val context: Context) : SystemCheck() {
    override var view: SystemCheckViewInterface? = null

    override fun run(): Completable {
      return Completable.create {
          // Minute resolution: times within the same minute format to equal strings.
          val simpleDateFormat = SimpleDateFormat("MM/dd/yyyy HH:mm aa")
          if(TrueTime.isInitialized()) {
              //make our phone time and trueTime comparable
              val trueTimeString = simpleDateFormat.format(TrueTime.now())
              val phoneTimeSring = simpleDateFormat.format(Calendar.getInstance().time)
              // Compared for equality at minute resolution. Phone time in a different minute than
              // true time, ahead or behind, is an Error; the same minute is Ok.
              if(trueTimeString != phoneTimeSring) {
                  //Error! phone time differs from trueTime
                  checkStatus = SystemCheckStatus.Error
                  view?.checkError()
                  it.onComplete()
              }
              else {
                  //phone time matches trueTime
                  checkStatus = SystemCheckStatus.Ok
                  view?.checkOk()
                  it.onComplete()
              }
          }
          else {
              // Without TrueTime, only automatic time (AUTO_TIME == 1) counts as Ok. A missing
              // setting defaults to 0 and gives Error.
              if(Settings.Global.getInt(context.contentResolver, Settings.Global.AUTO_TIME, 0) == 1) {
                  //OK - time is auto set - so we trust that it's right
                  checkStatus = SystemCheckStatus.Ok
                  view?.checkOk()
                  it.onComplete()
              }
              else {
                  //Error! Time is manual set - there may be an error!
                  checkStatus = SystemCheckStatus.Error
                  view?.checkError()
                  it.onComplete()
              }
          }
      }
    }

}
