// Stand-in for Create's IScheduleInput (host: Create): an instruction or condition of a schedule.
package com.simibubi.create.content.trains.schedule;

public interface IScheduleInput {
}
